/*
 * Clears a download's shared bookkeeping in DownloadManager when it fails, succeeds or is
 * cancelled, and publishes its progress while it runs. The download's own entry in
 * DownloadManager.mMap is keyed by the download URL. Its progress entry in mDLProgressMap is keyed
 * by type and package joined with an underscore.
 */
package com.elbelix.base;

import android.widget.Toast;

import com.dotools.utils.AppContext;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.elbelix.res.ResourceHandles;
import com.elbelix.utils.DownloadManager;

import java.io.File;

public class BaseRequestCallBack extends RequestCallBack<File> {
	
	private String downloadUrl;
	protected String mApkPath;
	protected String themePkg;
	protected String elementId;
	protected String version;
	protected String type;
	
	protected int progress;
	
	/**
	 * Full form, used when progress must be tracked under the "type_pkg" key.
	 */
	public BaseRequestCallBack(String downUrl, String path, String pkg,
			String showId, String versionCode, String mType) {
		super();
		downloadUrl = downUrl;
		elementId = showId;
		version = versionCode;
		themePkg = pkg;
		type = mType;
		mApkPath = path;
	}
	
	/**
	 * Sets only the URL, so type and themePkg stay null and any progress key becomes "null_null".
	 */
	public BaseRequestCallBack(String downUrl) {
		downloadUrl = downUrl;
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		// Removes only the URL entry, so a progress entry written by onLoading stays in
		// mDLProgressMap.
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
		Toast.makeText(
				AppContext.getContext(),
				AppContext.getContext().getString(
						ResourceHandles.strings.theme_dl_error), Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		super.onLoading(total, current, isUploading);
		// Whole percent; for example total 2000 and current 500 give 500*100/2000 = 25. When total
		// is zero or negative, as with an unknown length, the result is 0, which also avoids
		// dividing by zero.
		progress = total > 0 ? (int) (current * 100 / total) : 0;
		DownloadManager.mDLProgressMap.put(type + "_" + themePkg, progress);
	}

	@Override
	public void onSuccess(ResponseInfo<File> responseInfo) {
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
		// Both the URL entry and the progress entry are cleared, so readers of mDLProgressMap stop
		// seeing a finished download.
		if (DownloadManager.mDLProgressMap.containsKey(type + "_" + themePkg)) {
			DownloadManager.mDLProgressMap.remove(type + "_" + themePkg);
		}
	}

	@Override
	public void onCancelled() {
		super.onCancelled();
		if (DownloadManager.getInstance().mMap.containsKey(downloadUrl)) {
			DownloadManager.getInstance().mMap.remove(downloadUrl);
		}
	}

	@Override
	public void onStart() {
		// Sets the library's progress-callback rate before the transfer begins.
		setRate(50);
	}
}
