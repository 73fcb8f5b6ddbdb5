/*
 * Copies bundled assets to storage and deletes folders there. copyAssets walks asset paths
 * recursively and rebuilds the same relative paths under the destination; copy moves the bytes.
 */
package com.elbelix.utils;

import android.content.res.AssetManager;

import com.dotools.utils.AppContext;
import com.dotools.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class AssetUtils {
	public static void deleteFolder(String path) {
		FileUtils.deleteRecursively(new File(path));
	}

	/** Copies the named assets, folders with all they hold, under dstPath. */
	public static void copyAssets(AssetManager assets, String dstPath, String[] names) throws IOException {
		for (String name : names) {
			String[] children = assets.list(name);
			// A path that lists children is a folder; any other is opened as a file.
			if (children != null && children.length > 0) {
				for (int i = 0; i < children.length; i++) {
					// Children come back as bare names, so each gets its folder prefix: "theme"
					// and "theme.xml" become "theme/theme.xml".
					children[i] = name + File.separator + children[i];
				}
				new File(dstPath, name).mkdirs();
				copyAssets(assets, dstPath, children);
			} else {
				copy(assets.open(name), new File(dstPath, name));
			}
		}
	}

	/** Copies the asset of the same file name to path, when the app bundles one. */
	public static void copyApkFromAssets(String path) {
		File target = new File(path);
		try {
			// The asset is found by the target's file name, so ".../FlashLockScreen.apk" reads the
			// asset "FlashLockScreen.apk".
			copy(AppContext.getContext().getAssets().open(target.getName()), target);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static void copy(InputStream in, File target) throws IOException {
		target.getParentFile().mkdirs();
		// copy owns the input stream, and both streams close even when a read or write throws.
		try (InputStream is = in; OutputStream out = new FileOutputStream(target)) {
			byte[] buffer = new byte[8192];
			for (int n; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		}
	}
}
