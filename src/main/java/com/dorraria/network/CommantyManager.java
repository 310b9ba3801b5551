/*
 * Fetches a count from the UserHandler endpoint with a GET whose path ends in the given user id,
 * and returns the response text unchanged.
 */
package com.dorraria.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 得到所有交流圈的数量
 */
public class CommantyManager {
	public static String queryCommanty(int userid) {
		String result = null;
		try {
			String url = "http://campus.example/Mobile/ashx/UserHandler.ashx/xytid="
					+ userid;
			HttpGet httpGet = new HttpGet(url);// 网络请求
			HttpClient httpclient = new DefaultHttpClient();
			HttpResponse httpResponse = httpclient.execute(httpGet);// 网络连接
			// 得到后台传输过来的结果
			HttpEntity httpEntity = httpResponse.getEntity();
			result = EntityUtils.toString(httpEntity);
		} catch (Exception e) {
			e.printStackTrace();
			// Failure yields "0" instead of null, so a caller parsing the count sees zero.
			result = "0";
		}
		return result;

	}
}
