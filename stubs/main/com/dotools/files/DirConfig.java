// Stand-in for com.dotools (the lock-screen maker's library, not published): where theme APKs are downloaded.
package com.dotools.files;

import com.dotools.config.StorageConfig;

public final class DirConfig {
	public static final String themeDir = StorageConfig.downloadPath;
}
