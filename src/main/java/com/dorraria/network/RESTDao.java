/*
 * Sends form-encoded requests to the chat service: a POST that notifies several users at once and
 * a PUT that changes one user's chat password. Both go through one shared send that returns the
 * HTTP status code as text.
 */
package com.dorraria.network;

import android.text.TextUtils;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

//即时通讯服务的REST接口，返回HTTP状态码（"200"为成功，连不上为""）
public class RESTDao {
	private static final String URL = "http://api.example/chatapi/";

	//给多个用户发通知
	public static String Fabuxiaoxi(List<String> userNames, String text) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// Names are joined with commas, so [a, b] becomes "a,b"; an empty list sends an empty
		// target.
		form.add(new BasicNameValuePair("target", TextUtils.join(",", userNames)));
		form.add(new BasicNameValuePair("msg", text));
		return send(new HttpPost(URL + "messages"), form);
	}

	//修改用户的聊天密码
	public static String updateUserpwd(String userName, String newPassword) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("username", userName));
		form.add(new BasicNameValuePair("newpassword", newPassword));
		return send(new HttpPut(URL + "users/password"), form);
	}

	private static String send(HttpEntityEnclosingRequestBase request, List<NameValuePair> form) {
		try {
			request.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
			// Runs synchronously with a new client on each call, so callers must stay off the main
			// thread; the response body is not read, and only the status code is returned.
			return String.valueOf(new DefaultHttpClient().execute(request).getStatusLine().getStatusCode());
		} catch (Exception e) {
			e.printStackTrace();
			// Encoding errors and connection errors both end here, so callers cannot tell them
			// apart.
			return "";
		}
	}
}
