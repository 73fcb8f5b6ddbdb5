/*
 * Starts, tracks and cancels file downloads keyed by URL through one lazily created xUtils
 * HttpUtils. download sends theme-server URLs that mention googleplay to GooglePlayRedirect and
 * starts no download. Otherwise, when the network is up, it clears any earlier request and file
 * for a theme URL, starts the download and records its handler in the shared synchronized map.
 * cancel stops one recorded handler; cancelAll stops all of them once, until the next download
 * clears the flag.
 */
package com.elbelix.utils;

import android.content.Context;
import android.widget.Toast;

import com.cydemex.flashlockscreen.theme.haizei.R;
import com.dotools.utils.AppContext;
import com.dotools.utils.NetworkUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

//这里需要管理所有的任务
public class DownloadManager {
	HttpUtils mDLHttpUtils;
	public static final String GOOGLEPLAY = "googleplay";
	public static Map<String, HttpHandler> mMap = Collections.synchronizedMap(new HashMap<String, HttpHandler>());
	public static Map<String,Integer> mDLProgressMap = Collections.synchronizedMap(new HashMap<String, Integer>());
	/**
	 * Set by cancelAll and cleared by every download that is not redirected, so repeated cancelAll
	 * calls between downloads do nothing.
	 */
	private static boolean isAllCancel;

	private static DownloadManager mInstance = null;

	public static DownloadManager getInstance() {
		if (mInstance == null) {
			mInstance = new DownloadManager();
		}
		return mInstance;
	}

	public void download(String url, String target, boolean autoResume,
			boolean autoRename, RequestCallBack<File> requestCallBack) {

		// Both checks must hold. For example, the URL from ThemeToolkit.getDownloadUrl outside
		// China carries publishType=googleplay, so it opens the store redirect instead of
		// downloading.
		if (url.startsWith(ThemeToolkit.PREFIX)
				&& url.contains(GOOGLEPLAY)) {
			GooglePlayRedirect.open(url);
		} else {
			isAllCancel = false;
			if(NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
				if (mDLHttpUtils == null) {
					mDLHttpUtils = new HttpUtils(0);
				}
				// Stops the in-flight request for the same URL and deletes the old theme file, so
				// the new download begins from an empty target.
				if(url.contains(ThemeToolkit.PREFIX)) {
					cancel(url);
					ThemeToolkit.deleteThemeFile();
				}
				HttpHandler<File> handler = mDLHttpUtils.download(url, target,
						autoResume, autoRename, requestCallBack);
				// A later download of the same URL replaces this entry.
				mMap.put(url, handler);
			} else {
				// Without a network only a toast is shown; the callback is never invoked.
				Toast.makeText(AppContext.getContext(), AppContext.getContext().getString(R.string.theme_dl_net_error), Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	/**
	 * Does nothing for a URL with no recorded handler.
	 */
	public void cancel(String url) {
		if(mMap.containsKey(url)) {
			mMap.get(url).cancel();
			mMap.remove(url);
		}
	}
	public static void cancelAll() {
		if (mMap.size() != 0 && !isAllCancel) {
			isAllCancel = true;
			// Handlers are cancelled from a copy, so the loop never iterates the shared map while
			// cancelling.
			Map<String ,HttpHandler> map = new HashMap<String ,HttpHandler>();
			Iterator iterator = mMap.entrySet().iterator();
			while (true) {
				if (!iterator.hasNext())
					break;
				Map.Entry entry = (Map.Entry) iterator.next();
				HttpHandler handler = (HttpHandler) entry.getValue();
				String url = (String) entry.getKey();
				map.put(url, handler);
			}
			Iterator iterator2 = map.entrySet().iterator();
			while (iterator2.hasNext()) {
				HttpHandler handler2 = (HttpHandler) ((Map.Entry) iterator2
						.next()).getValue();
				handler2.cancel();
			}
		}
	}

}
