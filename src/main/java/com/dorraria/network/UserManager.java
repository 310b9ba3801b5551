/*
 * Logs users in and looks up profile pictures against the campus UserHandler endpoint. Login posts
 * the credentials as a UTF-8 form and turns the JSON reply into a UserInfo of one of two account
 * shapes. queryUser1 and queryUser2 differ only in the usertype code sent with the encoded name,
 * and both let Gson map the reply onto UserImage. Each method does blocking network I/O on the
 * calling thread and returns null when an exception is thrown.
 */
package com.dorraria.network;

import android.net.Uri;
import android.util.Log;

import com.dorraria.entity.UserImage;
import com.dorraria.entity.UserInfo;
import com.dorraria.entity.UserInfo_X;
import com.google.gson.Gson;

import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

//用户处理类

public class UserManager {
	
	/**
	 * Returns one of three results. It gives null when the status is not 200 or anything throws,
	 * including a required JSON key being absent, since getInt and getString throw on missing
	 * keys. It gives a UserInfo whose only set field is UserID 0 when the body is exactly "0".
	 * Otherwise it gives a filled UserInfo.
	 */
	public UserInfo Login(String username,String userpwd){
		
		UserInfo u=null;
		try {
			String url="http://campus.example/Mobile/ashx/UserHandler.ashx?xytid=1";
			HttpPost httpPost=new HttpPost(url);//网络请求，用户名和密码放在表单里
			httpPost.setEntity(new UrlEncodedFormEntity(Arrays.asList(
					new BasicNameValuePair("UserName", String.valueOf(username)),
					new BasicNameValuePair("Pwd", String.valueOf(userpwd))), "UTF-8"));
			HttpClient httpclient=new DefaultHttpClient();
			HttpResponse httpResponse=httpclient.execute(httpPost);//网络连接
			Log.v("REsult", ""+httpResponse.getStatusLine().getStatusCode() );
			if(httpResponse.getStatusLine().getStatusCode()==200){//这个时候有网络连接
				//得到后台传输过来的结果
				String result=EntityUtils.toString(httpResponse.getEntity());
				if(result.equals("0")){
					u=new UserInfo();
					u.setUserID(0);//登录错误
				}
				else{
					JSONObject json=new JSONObject(result);
					// optInt defaults to 0, so a reply with no UserID field, or with UserID 0, is
					// read as the second account shape keyed by Id. Its Nickname is stored as the
					// sign and Pic as the photo. The user is tagged type 2, with userId2 equal to
					// Id.
					if(json.optInt("UserID", 0)==0)
					{
						UserInfo_X x=new UserInfo_X(
								json.getInt("Id"), 
								json.getString("UserName"), 
								json.getString("Password"),
								json.getString("Nickname"), 
								json.getString("Pic"), 
								json.getString("Email"),
								json.getString("Phone")
							);
						u=new UserInfo();
						u.setUserID(x.getId());
						u.setUserName(x.getUserName());
						u.setUserPassword(x.getPassword());
						u.setUserSign(x.getNickname());
						u.setUserEmail(x.getEmail());
						u.setUserMobile(x.getPhone());
						u.setUserPhoto(x.getPic());
						u.setUserType(2);
						u.setUserId2(x.getId());
						
					}else{
					// A non-zero UserID selects the full record, which is tagged type 1. Its
					// UserID is passed again as the last argument, matching how the other branch
					// fills userId2.
					u=new UserInfo(
							json.getInt("UserID"), 
							json.getString("UserName"), 
							json.getInt("UserLevel"),
							json.getInt("User_ParentId"), 
							json.getInt("user_numlevel"), 
							json.getString("UserPassword"),
							json.getString("UserEmail"), 
							json.getString("UserPhoto"),
							json.getString("UserMobile"), 
							json.getString("UserSign"), 
							json.getString("UserBirthday"),
							json.getString("UserReName"), 
							json.getString("UserAddRess"), 
							json.getInt("UserSex"),
							json.getString("UserTitle"), 
							json.getString("UserQQ"), 
							json.getString("UserQuesion"),
							json.getString("UserAnswer"),
							json.getInt("xcpoint"), 
							json.getInt("month_num"), 
							json.getString("teachertype"),
							json.getString("UserTelePhone"),
							json.getString("UserGrade"),
							json.getString("UserPermitIP"),
							1,
							json.getInt("UserID")
							);
					}
				}
			} 
		} 
		catch (Exception e) {
			u=null;
		}
		return u;
		
	}
	//自定义用户个人图片
	//老师个人图片
	  public static UserImage queryUser1(String username){
		  Log.v("123456", username);
		  // Uri.encode escapes the name so spaces, & or Chinese characters do not break the query
		  // string.
		  String url = "http://campus.example/Mobile/ashx/UserHandler.ashx?xytid=18&usertype=1"+"&username="+Uri.encode(username);  
		  HttpPost request = new HttpPost(url);  
		   
		  UserImage u = null;
		  //对网络进行查询异常处理
		  try {  
		   HttpResponse response = new DefaultHttpClient().execute(request);  
		   String str = EntityUtils.toString(response.getEntity());  
		   Log.v("result", str);
		   Gson gson= new Gson();
		   u = gson.fromJson(str, UserImage.class);
		  } catch (Exception e) {  
		  }  
		  return u;  
	   }
	  //学生个人图片
	  public static UserImage queryUser2(String username){  
		  String url = "http://campus.example/Mobile/ashx/UserHandler.ashx?xytid=18&usertype=2"+"&username="+Uri.encode(username);  
		  HttpPost request = new HttpPost(url);  
		   
		  UserImage u = null;
		  try {
			  HttpResponse response = new DefaultHttpClient().execute(request);  
			  String str = EntityUtils.toString(response.getEntity());  
			  Gson gson = new Gson();
			  u = gson.fromJson(str, UserImage.class);
		} catch (Exception e) {  
		  }  
		  return u;  
	   }
}
