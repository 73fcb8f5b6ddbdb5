/*
 * Lets the theme center page read request data, set the title, start theme downloads, poll their
 * progress and apply a theme. Methods that change views or start work run on the UI thread by
 * posting to mRoot; getRequestJson and getProgress answer on the caller's thread. Downloads and
 * theme use write to the ThemeWebViewController singleton: isDownloading while a transfer runs,
 * and the id and package of the theme last applied.
 */
package com.elbelix.base;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.TextView;

import com.elbelix.res.FilePaths;
import com.elbelix.utils.DownloadManager;
import com.elbelix.utils.ThemeToolkit;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.io.File;

/** The theme center page's bridge, "android_theme_itfc"; the page calls it off the UI thread. */
public class ThemeCenterInterface {
	private final TextView mTitle;
	private final ViewGroup mRoot;
	private final Activity mActivity;

	/**
	 * The root view is used only to post work to the UI thread.
	 */
	public ThemeCenterInterface(TextView title, ViewGroup root, Activity activity) {
		mTitle = title;
		mRoot = root;
		mActivity = activity;
	}

	@JavascriptInterface
	public String getRequestJson() {
		return ThemeToolkit.buildRequestJson(mActivity);
	}

	@JavascriptInterface
	public void setTitle(final String title) {
		// Views may change only on the UI thread, so the text is set from a posted runnable.
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				mTitle.setText(title);
			}
		});
	}

	@JavascriptInterface
	public void download(final String url, String pkg, String id, String version, String type) {
		final String path = ThemeToolkit.getApkPath(pkg);
		// isDownloading turns true on start and false on success, failure or cancel, so it is true
		// only between those calls.
		final BaseRequestCallBack callBack = new BaseRequestCallBack(url, path, pkg, id, version, type) {
			@Override
			public void onStart() {
				super.onStart();
				ThemeWebViewController.getInstance().isDownloading = true;
			}

			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				super.onSuccess(responseInfo);
				ThemeWebViewController.getInstance().isDownloading = false;
				ThemeToolkit.installApk(mActivity, mApkPath);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				super.onFailure(error, msg);
				ThemeWebViewController.getInstance().isDownloading = false;
			}

			@Override
			public void onCancelled() {
				super.onCancelled();
				ThemeWebViewController.getInstance().isDownloading = false;
			}
		};
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				DownloadManager.getInstance().download(url, path, true, false, callBack);
			}
		});
	}

	/** The download's progress in percent, -1 when none of it runs. */
	@JavascriptInterface
	public int getProgress(String type, String pkg) {
		// The key is type and package joined by an underscore: type "theme" and package
		// "com.example.theme" read "theme_com.example.theme". A missing entry returns -1 rather
		// than unboxing null.
		Integer progress = DownloadManager.mDLProgressMap.get(type + "_" + pkg);
		return progress == null ? -1 : progress;
	}

	@JavascriptInterface
	public void useTheme(final String pkg, final String id) {
		mRoot.post(new Runnable() {
			@Override
			public void run() {
				boolean downloaded = ThemeToolkit.isApkValid(FilePaths.themeFilePath);
				// A missing app brings the install dialog and an outdated one the update dialog;
				// only a present, current app gets the theme applied and recorded.
				if (!ThemeToolkit.isPackageInstalled("com.dotools.flashlockscreen")) {
					ThemeToolkit.showInstallDialog("install", downloaded, mActivity);
				} else if (!ThemeToolkit.isLockScreenUpToDate()) {
					ThemeToolkit.showInstallDialog("update", downloaded, mActivity);
				} else {
					ThemeToolkit.applyLockScreenTheme(pkg);
					ThemeWebViewController.getInstance().mThemeUseId = id;
					ThemeWebViewController.getInstance().mThemeUsePkg = pkg;
				}
			}
		});
	}
}
