// Replacement for xUtils (com.lidroid.xutils, not served): one running download; cancel() stops it.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {
	private final Handler main = new Handler(Looper.getMainLooper());
	private final String url;
	private final File target;
	private final boolean autoResume;
	private final int timeout;
	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled;
	private volatile HttpURLConnection connection;

	public HttpHandler(String url, File target, boolean autoResume, int timeout, RequestCallBack<T> callBack) {
		this.url = url;
		this.target = target;
		this.autoResume = autoResume;
		this.timeout = timeout;
		this.callBack = callBack;
	}

	/** Cancels the download: the callback gets onCancelled. */
	public void cancel() {
		cancelled = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void run() {
		main.post(callBack::onStart);
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			connection = c;
			c.setConnectTimeout(timeout);
			c.setReadTimeout(timeout);
			long done = autoResume && target.isFile() ? target.length() : 0;
			if (done > 0) {
				c.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = c.getResponseCode();
			if (code >= 300) {
				throw new HttpException(code + " " + c.getResponseMessage(), null);
			}
			if (code != HttpURLConnection.HTTP_PARTIAL) {
				done = 0;
			}
			final long total = done + c.getContentLengthLong();
			target.getParentFile().mkdirs();
			long reported = 0;
			try (InputStream in = c.getInputStream(); OutputStream out = new FileOutputStream(target, done > 0)) {
				byte[] buffer = new byte[8192];
				for (int n; !cancelled && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					long now = System.nanoTime() / 1000000;
					if (done == total || now - reported >= callBack.getRate()) {
						reported = now;
						final long current = done;
						main.post(() -> callBack.onLoading(total, current, false));
					}
				}
			}
			if (cancelled) {
				main.post(callBack::onCancelled);
			} else {
				final ResponseInfo<T> info = new ResponseInfo<T>((T) target);
				main.post(() -> callBack.onSuccess(info));
			}
		} catch (Exception e) {
			if (cancelled) {
				main.post(callBack::onCancelled);
			} else {
				final HttpException error = e instanceof HttpException ? (HttpException) e
						: new HttpException(e.toString(), e);
				main.post(() -> callBack.onFailure(error, error.getMessage()));
			}
		} finally {
			connection = null;
		}
	}
}
