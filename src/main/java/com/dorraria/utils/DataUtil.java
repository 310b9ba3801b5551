/*
 * Offers GET and form-POST helpers that first URL-encode the query values, then run the request on
 * a new thread and pass the UTF-8 body to the callback on the main thread. Only status 200 reaches
 * the callback. Other statuses and any exception are logged or dropped, so in those cases the
 * callback never runs.
 */
package com.dorraria.utils;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//网络请求：后台线程请求，主线程回调
public class DataUtil {
	public interface HttpCallBack {
		void getHttpCallBack(String body);
	}

	public void getRspGet(String url, HttpCallBack callBack) {
		try {
			// Errors raised while building the request, such as a malformed URL, are caught here
			// and also never reach the callback.
			send(new HttpGet(encode(url)), callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void getRspPost(String url, Map<String, String> form, HttpCallBack callBack) {
		try {
			HttpPost post = new HttpPost(encode(url));
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Form values go into the request body, so encode only touches the query string of the
			// URL.
			for (Map.Entry<String, String> e : form.entrySet()) {
				pairs.add(new BasicNameValuePair(e.getKey(), e.getValue()));
			}
			post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			send(post, callBack);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询参数的值按UTF-8编码，中文和空格原样到达服务器
	private static String encode(String url) throws Exception {
		// For example, "a?x=1 2&y" becomes "a?x=1+2&y": the value after the first = is encoded,
		// with a space turned into +. A pair with no = is copied unchanged, and keys are never
		// encoded. A value that already contains % is encoded again, to %25.
		int q = url.indexOf('?');
		if (q < 0) return url;
		StringBuilder sb = new StringBuilder(url.substring(0, q + 1));
		// split drops trailing empty strings, so "x=1&" loses its final &. A URL ending in ? gives
		// one empty pair, which is copied as is.
		String[] pairs = url.substring(q + 1).split("&");
		for (int i = 0; i < pairs.length; i++) {
			int eq = pairs[i].indexOf('=');
			if (i > 0) sb.append('&');
			sb.append(eq < 0 ? pairs[i] : pairs[i].substring(0, eq + 1)
					+ URLEncoder.encode(pairs[i].substring(eq + 1), "UTF-8"));
		}
		return sb.toString();
	}

	private void send(final HttpUriRequest request, final HttpCallBack callBack) {
		// Bound to the main looper whichever thread calls getRspGet or getRspPost, so the callback
		// always runs on the main thread.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				try {
					HttpResponse response = new DefaultHttpClient().execute(request);
					if (response.getStatusLine().getStatusCode() != 200) return;
					final String body = EntityUtils.toString(response.getEntity(), "UTF-8");
					handler.post(new Runnable() {
						public void run() {
							callBack.getHttpCallBack(body);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
