package com.elbelix.utils;

public final class GooglePlayRedirect {
	/** A Google Play download link opens the lock-screen app's page in the store. */
	public static void open(String url) {
		// url is not read; the page opened is always the lock-screen app's.
		ThemeToolkit.openMarket("com.dotools.flashlockscreen");
	}
}
