package com.elbelix.base;

import android.webkit.WebView;

/** The theme center's shared state: its WebViews, and what the page did. */
public class ThemeWebViewController {
	public WebView mCenterWebView;
	public WebView mDetailWebView;
	public boolean isChildOpen;
	public boolean isError;
	public boolean isDownloading;
	public boolean isWebViewChange;
	public String mThemeUseId;
	public String mThemeUsePkg;

	/**
	 * Created on first use, with no locking; the state lasts for the whole process, so tests reset
	 * it.
	 */
	private static ThemeWebViewController mInstance = null;

	public static ThemeWebViewController getInstance() {
		if (mInstance == null) {
			mInstance = new ThemeWebViewController();
		}
		return mInstance;
	}
}
