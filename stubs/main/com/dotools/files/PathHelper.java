// Stand-in for com.dotools (the lock-screen maker's library, not published): a theme package's folder.
package com.dotools.files;

import com.dotools.config.StorageConfig;

import java.io.File;

public final class PathHelper {
	public static String getPackagePath(String pkgName) {
		return StorageConfig.basePath + pkgName;
	}

	public static void prepareDir(String path, String pkgName) {
		new File(path).mkdirs();
	}
}
