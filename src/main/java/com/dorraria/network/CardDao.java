/*
 * Posts an empty request to whatever URL the caller builds and returns the response body as text.
 * The two methods run the same steps and differ only in name.
 */
package com.dorraria.network;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class CardDao {
   public static  String queryCard(String url1){
	   String result=null;
	   try {
			HttpPost httpPost=new HttpPost(url1);//网络请求
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpPost);//网络连接
			//得到后台传输过来的结果
			HttpEntity httpEntity=httpResponse.getEntity();
			result=EntityUtils.toString(httpEntity);
	   }
	   catch (Exception e) {
	}
	   // An exception from connecting or reading is swallowed and result stays null, so callers
	   // must check for null before parsing.
	   return result;
   }
   //查询所有消卡的个数
   public static String queryCardCount(String url){
	   String result=null;
	   try {
			HttpPost httpPost=new HttpPost(url);//网络请求
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpPost);//网络连接
			//得到后台传输过来的结果
			HttpEntity httpEntity=httpResponse.getEntity();
			result=EntityUtils.toString(httpEntity);
	   }
	   catch (Exception e) {
	}
	   return result;
   }
}
