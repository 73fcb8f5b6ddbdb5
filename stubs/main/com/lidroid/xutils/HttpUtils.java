// Replacement for xUtils (com.lidroid.xutils, not served): HTTP downloads on background threads.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private final int timeout;

	/** connTimeout: connect and read time-out in milliseconds, 0 for none. */
	public HttpUtils(int connTimeout) {
		timeout = connTimeout;
	}

	/** Downloads url to target, resuming a partial file when autoResume; the file keeps its name. */
	public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		// autoRename is ignored here; xUtils renames the file from the response.
		HttpHandler<File> handler = new HttpHandler<File>(url, new File(target), autoResume, timeout, callBack);
		POOL.execute(handler);
		return handler;
	}
}
