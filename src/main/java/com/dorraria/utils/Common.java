/*
 * Static helpers shared by the app's screens: blank-string checks, toast and one-button alert
 * dialogs, reading an installed package's version name, cutting a path string down to its last
 * backslash segment, splitting a date string at its last hyphen, and relabelling a timestamp as
 * today, yesterday or the day before. The static userMap and token fields are process-wide state
 * that any caller may read or replace; no method here depends on another being called first.
 */
package com.dorraria.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.dorraria.entity.UserInfo;
import com.lidroid.xutils.BitmapUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Common {

	/**
	 * Callback for showAlert; the dialog's single button always reports true.
	 */
	public interface AlertCallback{
		public void AlertCallback(boolean isConfirmed);
	}
	
	/**
	 * Shared static cache of UserInfo keyed by string, kept for as long as the process lives.
	 */
	public static Map<String,UserInfo> userMap = new HashMap<String,UserInfo>();
	
	/**
	 * Starts as an empty string, so isEmpty(token) is true until some caller assigns it.
	 */
	public static String token = "";
	
	/**
	 * Null, "" and strings made only of spaces such as "   " all count as empty, because trim()
	 * removes leading and trailing whitespace.
	 */
	public static boolean isEmpty(String str)
	{
		//null判断,防止空指针
		//长度判断
		if (str == null || str.trim().length() == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * 弹出提示信息
	 */
	public static void showMessage(Context _context,String _message){
		Toast.makeText(_context, _message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The callback must be non-null or the click throws; closing the dialog with the back key does
	 * not reach the callback, since only the button's listener calls it.
	 */
	public static void showAlert(Context _context, String _message, final AlertCallback callback) {
		new AlertDialog.Builder(_context)
		.setTitle("提示")
		.setMessage(_message)
		.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				callback.AlertCallback(true);
			}
		})
		.show();
	}
	
	//得到版本号
	public static String getVersionCode(Context context){
        String version = "";
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pInfo = pm.getPackageInfo("com.solnotec.dorraria", 0);
            version = pInfo.versionName;
 
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  version;
    }
	/**
	 * Keeps only the text after the last backslash and loads it from a fixed photo folder on the
	 * server; with no backslash, lastIndexOf gives -1, so the whole string is used.
	 */
	public void BitmapPhoto(Context context,String url,ImageView imageview){
		BitmapUtils bitmaps = new BitmapUtils(context);
		int i=url.lastIndexOf("\\");
		String imgurl=url.substring(i+1,url.length());
		bitmaps.display(imageview, "http://campus.example/UserPhoto/"+imgurl);
	}
	//截取图片Url
	public static String BitmapImgUrl(String url){
		int i=url.lastIndexOf("\\");
		return url.substring(i+1,url.length());
	}
	/*
	 * 截取日期
	 */
	public static String date1s(String date){
		int i=date.lastIndexOf("-");
		return date.substring(0,i);
	}
	/**
	 * "a-b-c" gives "c"; with no hyphen, the whole string is returned.
	 */
	public static String date2s(String date){
		int i=date.lastIndexOf("-");
		return date.substring(i+1,date.length());
	}
	  /**
	   * Expects "yyyy-MM-dd HH:mm:ss" text; returns a label plus the time part when the gap is 0,
	   * 1 or 2 whole days, the input unchanged for any other gap (including future times, whose
	   * gap is negative), and null if parsing fails.
	   */
	  public static String getDate(String d) 
      { 
          
          try 
          { 
              Date da = new Date();    
              SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
              // Formatting and re-parsing now drops its milliseconds, so both dates are compared
              // at one-second precision.
              Date now = df.parse(df.format(da));
              Date date = df.parse(d); 
              long l = now.getTime() - date.getTime(); 
              // day counts whole 24-hour spans, not calendar dates: a gap of 90,061,000 ms gives
              // day 1, hour 1, min 1, s 1; only day picks the label, and hour and min go to the
              // log.
              long day = l / (24 * 60 * 60 * 1000); 
              long hour = (l / (60 * 60 * 1000) - day * 24); 
              long min = ((l / (60 * 1000)) - day * 24 * 60 - hour * 60); 
              long s = (l / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60); 
              Log.v("date",""+day+","+hour+","+min);
            
              if (day==0) 
              { 
                  // split(" ")[1] is the time after the first space; input with no space throws
                  // here and the method returns null.
                  d = "今天  :" + d.split(" ")[1];
              } 
              else if (day==1) 
              { 
                  d = "昨天  :" + d.split(" ")[1];
              } 
              
              else if(day ==2) 
              { 
                  d = "前天  :" + d.split(" ")[1];
              } 
 
          } catch (Exception ee) { 
              ee.printStackTrace(); 
              d=null;
          } 
          
          return d;
          
          
      }
	 /**
	  * Inner non-static class, so an enclosing Common instance is needed to construct it.
	  */
	 public class CDate{
         
         private long day;
         
         private long hour;
         
         private long min;
         
         public CDate(long d, long h, long m) {
                 
                 this.day = d;
                 
                 this.hour = h;
                 
                 this.min = m;
         }
 }
	
}
