package com.elbelix.res;

import com.dotools.config.StorageConfig;

/**
 * Fixed when the class loads, from StorageConfig.basePath.
 */
public final class FilePaths {
	/** Where the lock-screen app's APK is downloaded to. */
	public static final String themeFilePath = StorageConfig.basePath + "FlashLockScreen.apk";
}
