/*
 * Shows the theme site in a WebView whose URL carries SIM country, local country and market, with
 * two JavaScript bridges attached. A page's window.open builds a child WebView laid over the
 * content below a 42dp title bar. Back presses and the title's back button either close that child
 * through its page script or cancel all downloads and finish. Child, error and download state is
 * shared through the ThemeWebViewController singleton. Failed loads show a bundled error page, and
 * a focus change can tell the page which theme is now in use.
 */
package com.elbelix.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dotools.thread.ThreadHelper;
import com.dotools.utils.AppContext;
import com.dotools.utils.DisplayUtils;
import com.elbelix.res.ResourceHandles;
import com.elbelix.utils.AssetUtils;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.LocaleUtils;

import java.io.File;

public class ThemeCenter extends Activity {
	/** The theme site: only its pages load in the views that hold the bridges. */
	private static final String THEME_SITE = "https://server.example:16070/";

	/**
	 * Main page view, also registered in the singleton as mCenterWebView.
	 */
	private WebView mWebView; 
	
	/**
	 * Overlay built on the first page start of a popup; it stays null until then, so code that
	 * dereferences it relies on isChildOpen.
	 */
	private WebView mChildView;
	
	private ViewGroup mRoot;
	
	private TextView mTitleText;
	private ImageButton mBackButton;
	
	private WebSettings ws; 
	
	/**
	 * Set by onCreateWindow so that only the first page start of each popup builds a child view;
	 * later redirects in that popup only update mChildUrl.
	 */
	private boolean isFirst;
	/**
	 * Screen height minus the title bar; for example, if dip2px(42) returns 126, a 1920 px screen
	 * gives 1794.
	 */
	private int mChildHeight;
	
	/**
	 * Last URL started in the popup, handed back to script by reload.
	 */
	private String mChildUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceHandles.layouts.theme_web_layout);
		mRoot = (ViewGroup) findViewById(ResourceHandles.ids.root);
		mTitleText = (TextView) findViewById(ResourceHandles.ids.theme_title_text);
		mBackButton = (ImageButton) findViewById(ResourceHandles.ids.theme_title_back);
		mWebView = (WebView) findViewById(ResourceHandles.ids.theme_webview);
		// Must run after the views are found, because init passes mTitleText and mRoot into the
		// bridge object.
		init();
	}

	@SuppressLint("JavascriptInterface")
	private void init() {
		mTitleText.setText(getResources()
				.getString(ResourceHandles.strings.theme_lockscreen_landscaping));
		mChildHeight = DisplayUtils.getScreenHeight() - DisplayUtils.dip2px(42);
		// Initial handler; it is replaced when a child opens or a load fails, and restored in
		// onCloseWindow.
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadManager.cancelAll();
				finish();
			}
		});
		ws = mWebView.getSettings();
		// Settings and bridges are attached before the first load so the first page can use them.
		webViewCommonSetting(mWebView, ws);
		mWebView.setWebViewClient(new ThemeWebViewClient());
		mWebView.setWebChromeClient(new ThemeChromeClient());

        mWebView.loadUrl(THEME_SITE + "themes" + getQueryString());
		// Published so other code can reach the main view; onDestroy destroys it and clears the
		// reference.
		ThemeWebViewController.getInstance().mCenterWebView = mWebView;
	}
	
	/**
	 * Builds for example "?simCIso=X&localC=Y&market=googleplay"; a null value is appended as the
	 * text "null".
	 */
	private String getQueryString() {
		StringBuilder sb = new StringBuilder();
		String simCountryIso = LocaleUtils.getSimCountryIso();
		sb.append("?simCIso=" + simCountryIso);
		String localCountry = LocaleUtils.getLocalCountry();
		sb.append("&localC=" + localCountry);
		sb.append("&market=" + (LocaleUtils.isChina(AppContext.getContext()) ? "china" : "googleplay"));
 		return sb.toString();
	}
	
	private void webViewCommonSetting(WebView webView,
			WebSettings ws) {
		// The cache and database paths set below are the same folders the chrome client deletes
		// when a quota is reached.
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		ws.setAppCacheEnabled(true);
		ws.setAppCachePath(getCacheDir().getAbsolutePath() + File.separator
				+ "h5Cache");
		// 8 MiB, that is 8388608 bytes.
		ws.setAppCacheMaxSize(1024 * 1024 * 8);
		ws.setDomStorageEnabled(true);
		ws.setAllowFileAccess(true);
		ws.setDatabaseEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setDatabasePath(getCacheDir().getAbsolutePath() + File.separator
				+ "h5DBCache");
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setSupportMultipleWindows(true);
		ws.setJavaScriptEnabled(true);
		ws.setSupportZoom(false);
		webView.setVerticalScrollbarOverlay(true);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Exposes this activity to script as "errorPage"; reload is the only method here marked
		// for script access.
		webView.addJavascriptInterface(this, "errorPage");
		webView.addJavascriptInterface(new ThemeCenterInterface(mTitleText, mRoot, this), "android_theme_itfc");
		webView.setBackgroundColor(Color.TRANSPARENT);
		// Any exception from switching to software rendering is ignored and the default layer type
		// is kept.
		try {
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Back has three outcomes: remove the child directly, ask its page to close, or cancel
	 * downloads and finish. True is returned so the default back handling is skipped.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		try {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (ThemeWebViewController.getInstance().isChildOpen) {
					// 子WebView,在html里面控制
					if (ThemeWebViewController.getInstance().isError) {
						if (mChildView != null && mChildView.getParent() != null) {
							if (mRoot != null) {
								mRoot.removeView(mChildView);
								ThemeWebViewController.getInstance().isChildOpen = false;
							}
						}
					} else {
						// window.close makes WebView call onCloseWindow on the shared chrome
						// client, which does the cleanup.
						mChildView.loadUrl("javascript:window.close()");
					}
				} else {
					ThreadHelper.execute(new Runnable() {
						@Override
						public void run() {
							DownloadManager.cancelAll();
							finish();
						}
					});
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} catch(Exception e) {
			e.printStackTrace();
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Shared by the main and child views, so the child's window.close and nested window.open calls
	 * come back here.
	 */
	private class ThemeChromeClient extends WebChromeClient {

		// 缓存满了
		@Override
		@Deprecated
		public void onReachedMaxAppCacheSize(long requiredStorage,
				long quota, WebStorage.QuotaUpdater quotaUpdater) {
			// Deletes the cache folder, then passes back the unchanged quota so the page can
			// continue.
			AssetUtils.deleteFolder(getCacheDir().getAbsolutePath()
					+ File.separator + "h5Cache");
			quotaUpdater.updateQuota(quota);
		}

		// 数据库缓存满了
		@Override
		@Deprecated
		public void onExceededDatabaseQuota(String url,
				String databaseIdentifier, long quota,
				long estimatedDatabaseSize, long totalQuota,
				WebStorage.QuotaUpdater quotaUpdater) {
			AssetUtils.deleteFolder(getCacheDir().getAbsolutePath()
					+ File.separator + "h5DBCache");
			quotaUpdater.updateQuota(quota);
		}

		// 关闭手机端指定WebView
		@Override
		public void onCloseWindow(WebView window) {
			// While a download runs, the main page is not refreshed; the flag is raised instead,
			// and flushStatus runs only when no download is active.
			if (ThemeWebViewController.getInstance().isDownloading) {
				ThemeWebViewController.getInstance().isWebViewChange = true;
			} else {
				mWebView.loadUrl("javascript:flushStatus()");
				ThemeWebViewController.getInstance().isWebViewChange = false;
			}
			// Removes the overlay, then restores the title and the original back behaviour.
			mRoot.removeView(mChildView);
			mTitleText.setText(ResourceHandles.strings.theme_lockscreen_landscaping);
			ThemeWebViewController.getInstance().isChildOpen = false;
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DownloadManager.cancelAll();
					finish();
				}
			});
		}

		// 创建window
		@Override
		public boolean onCreateWindow(WebView view, boolean isDialog,
				boolean isUserGesture, Message resultMsg) {
			// The new WebView only serves as the popup's transport target and is never added to
			// the layout; its first page start supplies the URL for the real child.
			isFirst = true;
			WebView newWindow = new WebView(ThemeCenter.this);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWindow);
			// The message has to be sent after setWebView so that WebView routes the popup into
			// newWindow.
			resultMsg.sendToTarget();

			newWindow.setWebViewClient(new WebViewClient() {

				public void onPageStarted(WebView view, String url,
						android.graphics.Bitmap favicon) {
					handleWebViewLinks(url);
					mChildUrl = url;
					super.onPageStarted(view, url, favicon);
				};

			});
			return true;
		}

		/**
		 * A first URL from another site is opened outside and no child is built.
		 */
		private void handleWebViewLinks(String url) {
			if (isFirst) {
				isFirst = false;
				if (openOutside(url)) {
					return;
				}
				// Destroys the earlier child and detail views so only one overlay exists at a
				// time.
				destroyWebView(mChildView);
				destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
				ThemeWebViewController.getInstance().isChildOpen = true;
				mChildView = new WebView(ThemeCenter.this);
				ThemeWebViewController.getInstance().mDetailWebView = mChildView;
				WebSettings childSettings = mChildView.getSettings();
				webViewCommonSetting(mChildView, childSettings);
				// Reuses this client so the child's window.close reaches onCloseWindow.
				mChildView.setWebChromeClient(this);
				mChildView.setWebViewClient(new ThemeWebViewClient());
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT, mChildHeight);
				// Places the child below the 42dp title bar; with mChildHeight it fills the rest
				// of the screen.
				lp.topMargin = DisplayUtils.dip2px(42);
				mChildView.setLayoutParams(lp);
				mChildView.loadUrl(url);
				mRoot.addView(mChildView);
				if (ThemeWebViewController.getInstance().isDownloading) {
					ThemeWebViewController.getInstance().isWebViewChange = true;
				} else {
					ThemeWebViewController.getInstance().isWebViewChange = false;
				}
				// While the child is open, the title's back button asks the page to close itself.
				mBackButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mChildView.loadUrl("javascript:window.close()");
					}
				});
			}
		}

	}

	private class ThemeWebViewClient extends WebViewClient {
        /**
         * Theme-site URLs load in the same view and clear isError; other URLs go outside. True is
         * returned in both cases, so WebView never handles the navigation itself.
         */
        @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (openOutside(url)) {
                return true;
            }
            view.loadUrl(url);
            ThemeWebViewController.getInstance().isError = false;
            return true;
        }

        @Override
		public void onReceivedError(final WebView view, int errorCode,
				String description, String failingUrl) {
			// 改变返回点击事件
			String middleFix = LocaleUtils.isChina(AppContext.getContext()) 
					? "?deviceLang=zh" : "?deviceLang=en";
			// After a failure, back marks isError. It then detaches an attached child, or
			// otherwise finishes.
			mBackButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThemeWebViewController.getInstance().isError = true;
					if (ThemeWebViewController.getInstance().isChildOpen
							&& mChildView != null
							&& mChildView.getParent() != null) {
						mRoot.removeView(mChildView);
						ThemeWebViewController.getInstance().isChildOpen = false;
					} else {
						finish();
					}
				}
			});
			view.loadUrl("file:///android_asset/errorPage.html" + middleFix);
		}
	}

	/** Opens a page of another site in the browser, away from the bridges; false for the theme site's pages. */
	private boolean openOutside(String url) {
		if (url.startsWith(THEME_SITE)) {
			return false;
		}
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return true;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reads the package of the theme in use, returned by the provider's getType.
		String s = getContentResolver().getType(
				Uri.parse("content://com.dotools.flashlockscreen/used_theme"));
		// Acts only when a use id and package are recorded and a non-empty provider value differs
		// from that package. Then the visible view runs, for example,
		// setButton('12','use','theme') when the id is "12".
		if (ThemeWebViewController.getInstance().mThemeUseId != null 
				&& ThemeWebViewController.getInstance().mThemeUsePkg != null
				&& s != null && !"".equals(s)
				&& !ThemeWebViewController.getInstance().mThemeUsePkg.equals(s)) {
			if (ThemeWebViewController.getInstance().isChildOpen) {
				mChildView.loadUrl("javascript:setButton('"
						+ ThemeWebViewController.getInstance().mThemeUseId + "','use','theme')");
			} else {
				mWebView.loadUrl("javascript:setButton('"
						+ ThemeWebViewController.getInstance().mThemeUseId + "','use','theme')");
			}
		}
	}
	
	/**
	 * Called from script; it returns the popup URL while a child is open and the themes page
	 * otherwise.
	 */
	@JavascriptInterface
	public String reload() {
		if (ThemeWebViewController.getInstance().isChildOpen) {
			return mChildUrl;
		} else {
			return THEME_SITE + "themes";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys the local and singleton references and resets the flags, so a new ThemeCenter
		// starts with no child and no error state.
		destroyWebView(mWebView);
		destroyWebView(mChildView);
		destroyWebView(ThemeWebViewController.getInstance().mCenterWebView);
		destroyWebView(ThemeWebViewController.getInstance().mDetailWebView);
		ThemeWebViewController.getInstance().mCenterWebView = null;
		ThemeWebViewController.getInstance().mDetailWebView = null;
		ThemeWebViewController.getInstance().isChildOpen = false;
		ThemeWebViewController.getInstance().isError = false;
	}
	
	/**
	 * Skips null, which happens when no child was ever opened.
	 */
	private void destroyWebView(WebView webview) {
		if (webview != null) {
			webview.destroy();
		}
	}
}
