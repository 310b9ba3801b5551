/* Stand-in for xUtils 2's HttpUtils: sends a request off the main thread and answers its callback on it. */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

public class HttpUtils {
	public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
		send(method, url, null, callBack);
	}

	public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<String> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		callBack.onStart();
		new Thread() {
			public void run() {
				HttpException error = null;
				String text;
				try {
					// non-ASCII characters in the query go UTF-8 percent-encoded
					HttpURLConnection c = (HttpURLConnection) new URL(new URI(url).toASCIIString()).openConnection();
					c.setRequestMethod(method.name());
					if (params != null) {
						final byte[] body = params.getBody();
						c.setDoOutput(true);
						c.setRequestProperty("Content-Type", params.getContentType());
						c.setFixedLengthStreamingMode(body.length);
						OutputStream out = c.getOutputStream();
						out.write(body);
						out.close();
						// Upload progress is reported once, after the whole body is written, and
						// download progress not at all, whereas xUtils 2 calls onLoading as the
						// bytes move.
						main.post(new Runnable() {
							public void run() {
								callBack.onLoading(body.length, body.length, true);
							}
						});
					}
					int code = c.getResponseCode();
					text = c.getResponseMessage();
					if (code >= 300) {
						error = new HttpException(code + " " + text);
					} else {
						InputStream in = c.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[8192];
						for (int n; (n = in.read(buffer)) > 0;) bytes.write(buffer, 0, n);
						in.close();
						text = bytes.toString("UTF-8");
					}
				} catch (Exception e) {
					error = new HttpException(e.toString());
					text = e.getMessage();
				}
				final HttpException failure = error;
				final String result = text;
				main.post(new Runnable() {
					public void run() {
						if (failure != null) callBack.onFailure(failure, result);
						else callBack.onSuccess(new ResponseInfo<String>(result));
					}
				});
			}
		}.start();
	}
}
