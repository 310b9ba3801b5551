/*
 * Submits poll answers to the shengehandler endpoint by POST and returns the server's reply text,
 * or null if anything throws. The state parameter picks the action. SaveVote sends state=m with
 * every value in the query string. SaveVote_Wen sends state=n with its values, including the
 * free-text Contents, in a UTF-8 form body.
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

public class VoteDao {
	//进行投票
	public  static String SaveVote(int Qid,String Username,int Id,int Indexs){
		// Example: Qid 3, Username "ann", Id 9 and Indexs 2 give
		// ...?state=m&QuestionId=3&Username=ann&Id=9&Indexs=2. The values are inserted exactly as
		// given.
		String url="http://campus.example/mobile/ashx/shengehandler.ashx?state=m&QuestionId="+Qid+"&Username="+Username+"&Id="+Id+"&Indexs="+Indexs;//提交上去的路径
		String result=null;
		//对网络进行查询异常处理
		try {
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
	//进行问答
	public  static String SaveVote_Wen(int Qid,String Username,int Number,int Indexs,String Contents){
		String url="http://campus.example/mobile/ashx/shengehandler.ashx";//提交上去的路径
		String result=null;
		//对网络进行查询异常处理
		try {
			HttpPost httpPost=new HttpPost(url);//网络请求
			//传过去的值
			List<NameValuePair> parms=new ArrayList<NameValuePair>();//集合
			parms.add(new BasicNameValuePair("state", "n"));
			parms.add(new BasicNameValuePair("QuestionId",String.valueOf(Qid)));
			// String.valueOf on a null String argument sends the literal text "null" rather than
			// failing; the same holds for Contents below.
			parms.add(new BasicNameValuePair("Username", String.valueOf(Username)));
			parms.add(new BasicNameValuePair("Number", String.valueOf(Number)));
			parms.add(new BasicNameValuePair("Indexs",String.valueOf(Indexs)));
			parms.add(new BasicNameValuePair("Contents", String.valueOf(Contents)));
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
}
