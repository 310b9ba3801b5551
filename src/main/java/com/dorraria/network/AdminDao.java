/*
 * Sends administrator changes to the campus UserHandler endpoint by HTTP POST and returns the raw
 * response text. Both methods block the calling thread until the server answers. The xytid code
 * picks the action: 5 for update and 6 for delete. Both return null when building, sending or
 * reading the request throws.
 */
package com.dorraria.network;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AdminDao {
	//修改管理员
	public static String UpdateAdminDao( int userid,String teachertype,String UserGrade){
		String result=null;
		try {
			String url="http://campus.example/Mobile/ashx/UserHandler.ashx";//提交上去的路径
			HttpPost httpPost=new HttpPost(url);//网络请求
			//传过去的值
			List<NameValuePair> parms=new ArrayList<NameValuePair>();//集合
			// xytid=5 selects the update action. All four fields travel in the form body, encoded
			// as UTF-8 so Chinese values in teachertype or UserGrade reach the server intact.
			parms.add(new BasicNameValuePair("xytid", "5"));
			parms.add(new BasicNameValuePair("UserID", String.valueOf(userid)));
			parms.add(new BasicNameValuePair("teachertype", teachertype));
			parms.add(new BasicNameValuePair("UserGrade", UserGrade));
			//中文传递头(编码)
			httpPost.setEntity(new UrlEncodedFormEntity(parms, "UTF-8"));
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
	//删除管理员
	public static String DeleteAdminDao(int userid){
		String result=null;
		try {
			// Delete sends no body; xytid=6 and the id ride in the query string, so userid 42
			// gives ...?xytid=6&UserID=42.
			String url="http://campus.example/Mobile/ashx/UserHandler.ashx?xytid=6&UserID="+userid;//提交上去的路径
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
