// Stand-in for com.dotools (the lock-screen maker's library, not published): file helpers.
package com.dotools.utils;

import java.io.File;

public final class FileUtils {
	public static void deleteRecursively(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursively(child);
			}
		}
		file.delete();
	}

	/** Removes the files directly inside the folder and keeps its sub-folders. */
	public static void clearDirectory(String path) {
		File[] children = new File(path).listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isFile()) {
					child.delete();
				}
			}
		}
	}
}
