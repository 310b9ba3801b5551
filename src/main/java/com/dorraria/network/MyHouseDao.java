/*
 * Removes one saved favourite by POSTing xytid=21 with the favourite id in the query string. It
 * returns the server's reply text, or null if the request throws.
 */
package com.dorraria.network;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class MyHouseDao {
	
	//删除收藏
	public static String DeleteHourseDao(int FavId){
		String result=null;
		try {
			// Example: FavId 7 produces ...UserHandler.ashx?xytid=21&favid=7, and the request
			// carries no body.
			String url="http://campus.example/Mobile/ashx/UserHandler.ashx?xytid=21&favid="+FavId;//提交上去的路径
			HttpPost httpPost=new HttpPost(url);//网络请求
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpPost);//网络连接
			//得到后台传输过来的结果
			HttpEntity httpEntity=httpResponse.getEntity();
			result=EntityUtils.toString(httpEntity);
			Log.v("result", result);
		} 
		catch (Exception e) {
			result=null;
		}
		return result;
	}
}
