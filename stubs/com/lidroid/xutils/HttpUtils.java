// Stands in for xUtils 2 (com.lidroid.xutils) HttpUtils, written for this app.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests with HttpURLConnection on one worker thread, one at a time in the order they were
 * sent, and reports on the main thread.
 */
public class HttpUtils {

	private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(runnable -> {
		Thread thread = new Thread(runnable, "HttpUtils");
		thread.setDaemon(true);
		return thread;
	});

	private int retryCount;
	private int soTimeout;

	/** Extra attempts after an I/O error. An HTTP error status is not retried. */
	public void configRequestRetryCount(int count) {
		retryCount = count;
	}

	/** Connect and read timeout in milliseconds. */
	public void configSoTimeout(int timeout) {
		soTimeout = timeout;
	}

	/** Nothing is cached here, so the only expiry the app sets (0) needs no work. */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		WORKER.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String message = null;
				for (int attempt = 0; attempt <= retryCount; attempt++) {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						try {
							conn.setRequestMethod(method.name());
							conn.setConnectTimeout(soTimeout);
							conn.setReadTimeout(soTimeout);
							conn.setUseCaches(false);
							for (String[] header : params.getHeaders()) {
								conn.addRequestProperty(header[0], header[1]);
							}
							code = conn.getResponseCode();
							if (code < 300) {
								@SuppressWarnings("unchecked")
								final ResponseInfo<T> info = new ResponseInfo<T>(
										(T) readBody(conn.getInputStream(), params.getCharset()));
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										callBack.onSuccess(info);
									}
								});
								return;
							}
							message = conn.getResponseMessage();
							if (message == null) {
								message = "HTTP " + code;
							}
							break;
						} finally {
							conn.disconnect();
						}
					} catch (IOException e) {
						code = 0;
						message = e.getMessage() != null ? e.getMessage() : e.toString();
					}
				}
				final HttpException error = new HttpException(code, message);
				final String msg = message;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(error, msg);
					}
				});
			}
		});
	}

	private static String readBody(InputStream in, String charset) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString(charset);
		} finally {
			in.close();
		}
	}
}
