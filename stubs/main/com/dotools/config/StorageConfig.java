// Stand-in for com.dotools (the lock-screen maker's library, not published): the shared folders on storage.
package com.dotools.config;

import android.os.Environment;

public final class StorageConfig {
	public static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/dotools/";
	public static final String downloadPath = basePath + "download/";
}
