/* Stand-in for the xUtils HTTP library's HttpUtils: sends a request with
 * java.net.HttpURLConnection on a background thread and reports onStart, then
 * onSuccess or onFailure, on the main thread. */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {

	private static final int DEFAULT_TIMEOUT = 15 * 1000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int timeout = DEFAULT_TIMEOUT;

	/** Connect and read timeout, in milliseconds. */
	public HttpUtils configTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}

	/** Returns at once; the callback runs later on the main thread. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		// send returns nothing in this stub, so a caller gets no handle for cancelling the
		// request, unlike xUtils, whose send returns an HttpHandler that can cancel it.
		final int requestTimeout = timeout;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onStart();
				}
			}
		});
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				perform(method, url, params, requestTimeout, callBack);
			}
		}, "HttpUtils " + method + " " + url);
		worker.setDaemon(true);
		worker.start();
	}

	private <T> void perform(HttpRequest.HttpMethod method, String url,
			RequestParams params, int requestTimeout, RequestCallBack<T> callBack) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method.name());
			conn.setConnectTimeout(requestTimeout);
			conn.setReadTimeout(requestTimeout);
			conn.setUseCaches(false);
			boolean hasContentType = false;
			if (params != null) {
				for (Header header : params.getHeaders()) {
					conn.addRequestProperty(header.getName(), header.getValue());
					if ("Content-Type".equalsIgnoreCase(header.getName())) {
						hasContentType = true;
					}
				}
			}
			// HttpURLConnection would turn a GET with a body into a POST, so a GET sends none.
			HttpEntity entity = params == null || method == HttpRequest.HttpMethod.GET
					? null : params.getEntity();
			if (entity != null) {
				if (!hasContentType && entity.getContentType() != null) {
					conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				}
				conn.setDoOutput(true);
				long length = entity.getContentLength();
				if (length >= 0) {
					conn.setFixedLengthStreamingMode(length);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream out = conn.getOutputStream();
				try {
					entity.writeTo(out);
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			String text = readText(ok ? conn.getInputStream() : conn.getErrorStream());
			if (ok) {
				@SuppressWarnings("unchecked")
				T result = (T) text;
				postSuccess(callBack, new ResponseInfo<T>(result));
			} else {
				String reason = conn.getResponseMessage();
				String msg = "HTTP " + code + (reason != null ? " " + reason : "");
				postFailure(callBack, new HttpException(msg + (text.length() > 0 ? ": " + text : "")), msg);
			}
		} catch (IOException | RuntimeException e) {
			String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			postFailure(callBack, new HttpException(msg, e), msg);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String readText(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, n);
			}
			return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	private <T> void postSuccess(final RequestCallBack<T> callBack, final ResponseInfo<T> info) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onSuccess(info);
				}
			}
		});
	}

	private <T> void postFailure(final RequestCallBack<T> callBack, final HttpException error,
			final String msg) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callBack != null) {
					callBack.onFailure(error, msg);
				}
			}
		});
	}
}
