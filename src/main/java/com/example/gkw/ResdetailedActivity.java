/*
 * Shows one resource's detail screen: the "rid" extra from the starting intent drives both a
 * background XML fetch of the resource's metadata and a WebView page for the same id. GetResDetail
 * fills the shared fields (ID, title, formt, Size, Dtime, p), which the download, favorite and
 * share buttons read later. The download, favorite and share buttons rely on that metadata; the
 * download and favorite buttons do nothing while ID is still null. A Timer ticks every 500 ms and,
 * through the Handler, refreshes a badge counting unfinished entries in the application-wide
 * download map.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.example.db.CollectTakeAdapter;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;
import com.example.file.mode.UserInfo;
import com.example.util.DownFileCheck;
import com.example.util.DownFileTask;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResdetailedActivity extends Activity{
	/**
	 * Metadata endpoint; onCreate appends "?rid=" and the id to it.
	 */
	private final String resdetailedUrl = "http://m.exam-res.example/app/activity/ActivityResdetailed.ashx";
	/**
	 * Page shown in the WebView; the raw id is appended right after "id=".
	 */
	private final String webUrl = "http://apps.exam-res.example/ActivityCatetory.aspx?id=";
	private ProgressBar progressBar;
	private WebView webView; 
	private ImageLoader imageLoader;
	private Map<String, DownloadFile> fileMap;
	/**
	 * Filled only by GetResDetail.onPostExecute; ID stays null until a parse succeeds, and the
	 * click handlers treat null as "no detail yet".
	 */
	private String formt,title,ID,Dtime,Size,p,sdcardString="";
	private UserInfoSerializer userinfoserializer;
	private UserInfo userInfo;
    /**
     * Drives the badge refresh every 500 ms; cancelled in onDestroy so no more ticks are posted
     * after the screen is gone.
     */
    private Timer timer = new Timer(); 
    private TimerTask task;  
    /**
     * Receives the timer's messages so the badge view is touched on the thread that created this
     * Handler, not on the Timer's own thread.
     */
    Handler handler = new Handler() {
	     @Override
	     public void handleMessage(Message msg) {
	         super.handleMessage(msg);         	
	         TextView  down_count = (TextView)findViewById(R.id.down_count);
	         int size_count =0;
	         // Counts every entry of the shared download map that is not in the finished state;
	         // e.g. three entries with one finished gives a badge of 2.
	         for (Map.Entry<String, DownloadFile> entry : fileMap.entrySet()) {
		         	DownloadFile f =  entry.getValue();
		         	if(f.getDownloadState()!="finished"){		       
		         		size_count+=1;
		         	}
	         }
	         // A count of zero hides the badge instead of showing "0".
	         if(size_count==0){
	        	 down_count.setVisibility(View.GONE);
	         }else{
	        	 down_count.setVisibility(View.VISIBLE);
	        	 down_count.setText(Integer.toString(size_count));
	         }
	     }	     
	};
	@Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  this.setContentView(R.layout.activity_resdetailed);
	    //标题
	  TextView titleText = (TextView)this.findViewById(R.id.titleText);
	  String s = this.getString(R.string.title_activity_resdetailed);
	  titleText.setText(s);	 
	  // Application-wide map of downloads; the same map is handed to each DownFileTask and read by
	  // the badge handler.
	  fileMap=((DemoApplication)getApplication()).getFileMap();
	  sdcardString = Utils.getSDPath();	
	  // Inflated once and reused by every popup created from the fifth bottom button.
	  final View view = LayoutInflater.from(this).inflate(R.layout.tiku_more_popup, null);
	  userinfoserializer = new UserInfoSerializer(getApplicationContext());
	  // May be null when no remembered user exists; both download paths then show a toast instead
	  // of downloading.
	  userInfo = userinfoserializer.getIsRemberUser();
	  Intent intent = getIntent();  
	  // If the extra is missing, result is null and string concatenation sends the literal text
	  // "null" as the id.
	  String result = intent.getStringExtra("rid"); 
	  imageLoader = new ImageLoader(this); 
      // The fetch starts before the WebView is configured; its result only arrives later on the UI
      // thread through onPostExecute.
      GetResDetail resdetail = new GetResDetail();
      String URL = resdetailedUrl + "?rid="+result;
      resdetail.execute(URL); 
      webView = (WebView) this.findViewById(R.id.resdetailed_contents);
	  progressBar = (ProgressBar) findViewById(R.id.resdetailedprogressBar);  
	  webView.getSettings().setJavaScriptEnabled(true);	    
	  webView.getSettings().setCacheMode(WebSettings.LOAD_NORMAL);
	  // The client shares this activity's progressBar field and toggles it as pages start, finish
	  // or fail.
	  webView.setWebViewClient(new webViewClient(progressBar));
	  webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	  webView.setHorizontalScrollBarEnabled(false);//水平不显示滚动条
	  webView.getSettings().setSupportZoom(true);//支持缩放
	  webView.getSettings().setBuiltInZoomControls(true);
	  webView.setHorizontalScrollbarOverlay(true);	
	  webView.getSettings().setAllowFileAccess(false);
	  webView.getSettings().setDatabaseEnabled(true); 
	  webView.getSettings().setDomStorageEnabled(true); 
	  webView.getSettings().setGeolocationEnabled(true);
	  String WEBURL = webUrl + result;
	  webView.loadUrl(WEBURL);
	  webView.setVisibility(View.VISIBLE);   
	  ImageView iv=(ImageView)this.findViewById(R.id.progressImage);
	  Drawable _btnStyle = this.getResources().getDrawable(R.drawable.right_title_return);
	  iv.setImageDrawable(_btnStyle);
	  iv.setVisibility(View.VISIBLE);
	  iv.setOnClickListener(new OnClickListener(){
	   @Override
	   public void onClick(View v) {
		   finish();
	   }	   
	  });
	 ImageView bottom_bar_image1 = (ImageView)findViewById(R.id.bottom_bar_image1);
	 bottom_bar_image1.setOnClickListener(new OnClickListener() {
	     @Override
	     public void onClick(View v) {	    	 
	    	 finish();
	     }
	 });		
	 ImageView bottom_bar_image2 = (ImageView)findViewById(R.id.bottom_bar_image2);
	 bottom_bar_image2.setOnClickListener(new OnClickListener() {
	     @Override
	     public void onClick(View v) {
	          Intent intent = new Intent();
	          Bundle bundle = new Bundle();
	          bundle.putString("g", "down");
	          intent.putExtras(bundle);
	          intent.setClass(ResdetailedActivity.this,DownManagerActivity.class);
	          startActivity(intent); 
	     }
	 });
	 ImageView bottom_bar_image3 = (ImageView)findViewById(R.id.bottom_bar_image3);
	 bottom_bar_image3.setOnClickListener(new OnClickListener() {
		 @Override
		 public void onClick(View v) {
		   // Integer.parseInt below would also throw if ID were not numeric text.
		   if(ID==null)return;//详情未取到
		   DownHistoryAdapter downManager = new DownHistoryAdapter(ResdetailedActivity.this);
		   //判断该数据是否存在
		   Boolean b = downManager.ck_DOWN_HISTORY_BY_RESID(Integer.parseInt(ID),0);//判断数据是否有下载			      
		   if(!b){//提示是否补下
			   AlertDialog.Builder alertDialog = new AlertDialog.Builder(ResdetailedActivity.this);
			   alertDialog.setTitle("提示");					   
			   alertDialog.setMessage(getString(R.string.btn_reseat_down_tip));
			   alertDialog.setPositiveButton(getString(R.string.btn_reseat_down), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   // The positive button repeats the direct-download path below; in both,
				   // DownFileCheck receives the prepared DownFileTask rather than this code
				   // starting it.
				   if(userInfo==null){
					   Toast.makeText(getApplicationContext(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
				   }else{			  
					   String url = "http://m.exam-res.example/app/activity/ActivityDown.ashx?action=DownRes&ResID=" + ID;
					   DownFileTask downFileTask  = new DownFileTask(getApplicationContext(),sdcardString,title,formt,url,ID,fileMap,0);						    
					   DownFileCheck downfileCheck = new DownFileCheck(getApplicationContext(),downFileTask);
					   String chuserURL = "http://m.exam-res.example/app/activity/ActivityDown.ashx?action=DownChk&uid=" + userInfo.getUserid();
					   // The check request carries the user id, the user's type id and the
					   // resource's point cost p taken from the metadata.
					   chuserURL = chuserURL + "&leve=" + userInfo.getTypeid() + "&point="+ p;						     
					   downfileCheck.execute(chuserURL);	  	
					 }
			    	}
			   });
			   alertDialog.setNegativeButton(getString(R.string.btn_cancel), null);
			   alertDialog.show();
		      }else{ 
			    if(userInfo==null){
			    	  Toast.makeText(getApplicationContext(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
			    }else{
			    	  String url = "http://m.exam-res.example/app/activity/ActivityDown.ashx?action=DownRes&ResID=" + ID;
				    	 DownFileTask downFileTask  = new DownFileTask(getApplicationContext(),sdcardString,title,formt,url,ID,fileMap,0);						    
					     DownFileCheck downfileCheck = new DownFileCheck(getApplicationContext(),downFileTask);
					     String chuserURL = "http://m.exam-res.example/app/activity/ActivityDown.ashx?action=DownChk&uid=" + userInfo.getUserid();
					     chuserURL = chuserURL + "&leve=" + userInfo.getTypeid() + "&point="+ p;						     
					     downfileCheck.execute(chuserURL);
			    }		     			    
		      }
		    }
	 });	
	 ImageView bottom_bar_image4 = (ImageView) findViewById(R.id.bottom_bar_image4);
	 bottom_bar_image4.setOnClickListener(new OnClickListener() {
	       @Override
	       public void onClick(View v) {        
	    	    Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	    	    // Title and id are read back from the hidden detail views, so if the metadata
	    	    // failed they hold whatever the layout set.
	    	    TextView  titleText = (TextView) findViewById(R.id.title);
	    	    String Title = titleText.getText().toString();
	    	    TextView  ResID = (TextView) findViewById(R.id.res_id);
	    	    String ID = ResID.getText().toString();
	            intent.setType("text/plain"); // 分享发送的数据类型
	            intent.putExtra(Intent.EXTRA_SUBJECT, Title); // 分享的主题
	            intent.putExtra(Intent.EXTRA_TEXT,Title+"http://www.exam-res.example/donw/click/index.aspx?id="+ID+" (分享自示例学堂Android)"); // 分享的内容
	            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(Intent.createChooser(intent, getTitle()));
	       }
	 });	 
	 ImageView bottom_bar_image5 = (ImageView) findViewById(R.id.bottom_bar_image5);
	 bottom_bar_image5.setOnClickListener(new OnClickListener() {
		   @Override
		   public void onClick(final View v) {
		    // A new PopupWindow is built on every click around the single shared view, and the
		    // item listeners are reassigned each time.
		    PopupWindow pop = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,false);
		    // A background drawable together with outside-touchable lets a touch outside the
		    // window dismiss it.
		    pop.setBackgroundDrawable(new BitmapDrawable());  
		    pop.setOutsideTouchable(true);  
		    pop.setFocusable(true);  
		    pop.setAnimationStyle(R.style.tiku_more_AnimationFade);
		    TextView  t1 = (TextView) view.findViewById(R.id.textView1);
		    t1.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		          if(ID==null)return;//详情未取到
		          CollectTakeAdapter collecttakeManager = new CollectTakeAdapter(ResdetailedActivity.this);
			      Boolean isf = collecttakeManager.ck_DOWN_HISTORY_BY_RESID(Integer.parseInt(ID),0);
			      // The record is inserted only when the check returns true; a false result
			      // reports that it already exists.
			      if(isf){
				   collecttakeManager.insert(title, formt, ID, Size, Dtime,"0");		
				   Toast.makeText(ResdetailedActivity.this,  title+"已加入收藏夹", Toast.LENGTH_SHORT).show();
			      }else{
				   Toast.makeText(ResdetailedActivity.this,  "该记录已经存在",  Toast.LENGTH_SHORT).show();		
			      }		         
		        }
		    });
		    
			TextView  t2 = (TextView) view.findViewById(R.id.textView2);
			// Only the label is set; this item gets no click listener here.
			t2.setText("我要报错");
			TextView  t3 = (TextView) view.findViewById(R.id.textView3);
			t3.setOnClickListener(new OnClickListener() {
		         @Override
		         public void onClick(View v) {
		             Intent intent = new Intent();
		             Bundle bundle = new Bundle();
		             bundle.putString("g", "downhistory");
		             intent.putExtras(bundle);
		             intent.setClass(ResdetailedActivity.this,DownManagerActivity.class);
		             startActivity(intent);
		         }
		    }); 
			// The window was just created, so it is not showing and the else branch displays it,
			// offset by -70 and -320 pixels from the button.
			if (pop.isShowing()) {  
				pop.dismiss();  
			} else {  
				pop.showAsDropDown(v,-70,-320);  
			}
		   }
	 });     
	 task = new TimerTask() {
         @Override  
         public void run() {  
               Message message = new Message();  
               message.what = 1;  
               handler.sendMessage(message);  
          }  
     };  
     // First tick after 500 ms, then every 500 ms until the timer is cancelled.
     timer.schedule(task, 500, 500);  
	}
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	 private class GetResDetail extends AsyncTask<String, Integer, String> {
	         /**
	          * Returns null when the download throws; onPostExecute then lands in its catch block.
	          */
	         protected String doInBackground(String... urlVer) {
	             String xml = null;
	             try{
	                 XMLParser xmlparser = new XMLParser();
	                 xml = xmlparser.getXmlFromUrl(urlVer[0]);
	             }catch (Exception e) {
	                    e.printStackTrace();
	             }
	             return xml;
	         }
	         protected void onPreExecute() {
	                boolean haveInternet = NetHelper.IsHaveInternet(ResdetailedActivity.this);
	                if(!haveInternet){
	                	Toast.makeText(ResdetailedActivity.this,  "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();			
	                	// Cancelling here means onCancelled runs instead of onPostExecute, so none
	                	// of the metadata fields are set.
	                	this.cancel(true);
	                }
	         }
	         protected void onCancelled() { 
	              super.onCancelled();
	         }
	         protected void onPostExecute(String result) {
	            try{
		           XMLParser parser = new XMLParser();
		           Document doc = parser.getDomElement(result);
		           NodeList nl = doc.getElementsByTagName("Result");
		           // Only the first Result element is read; any further ones are ignored.
		           Element e = (Element) nl.item(0);
		           formt = parser.getValue(e, "Format");
		           String thumu_url = "http://m.exam-res.example/skin/img/" + formt + ".png";
		           title = parser.getValue(e, "Title"); 
		           ID = parser.getValue(e, "ID");
		           Dtime = parser.getValue(e, "Dtime");
		           Size = parser.getValue(e, "Size");
		           String Source = parser.getValue(e, "Source");
		           p = parser.getValue(e, "Point");
				      TextView  res_id = (TextView)findViewById(R.id.res_id);
				      TextView  rtitle = (TextView)findViewById(R.id.title);
				      TextView  artist = (TextView)findViewById(R.id.artist);
				      TextView  duration = (TextView)findViewById(R.id.duration);
				      ImageView   thumb_image=(ImageView)findViewById(R.id.list_image);				
					  TextView  point_count = (TextView)findViewById(R.id.point_count);
				      res_id.setText(ID);
				      rtitle.setText(title);
				      String instruction = "来源：" + Source;
				      instruction = instruction + "  大小:" + Size;
				      instruction = instruction + "  下载扣点:" + p + " 点";
					  String Point = "";
					  // A cost of "0" shows as free, any other value as that number plus the
					  // points unit, e.g. "5" becomes "5点".
					  if(p.equals("0")){
						  Point = "免费";
					  }else{
						  Point = p + "点";
					  }
					  point_count.setText(Point);				  
				      artist.setText(instruction);
				      duration.setText(Dtime);
				      imageLoader.DisplayImage(thumu_url,thumb_image);
				      // The filled views are all hidden; the detail itself is shown by the
				      // WebView, and these values stay available to the share button.
				      res_id.setVisibility(View.GONE);
				      rtitle.setVisibility(View.GONE);
				      artist.setVisibility(View.GONE);
				      duration.setVisibility(View.GONE);
				      thumb_image.setVisibility(View.GONE);
				      point_count.setVisibility(View.GONE);
	            }catch(Exception ex){//取不到或解析不了详情，ID 留空
	            	Toast.makeText(ResdetailedActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
	            }finally{
		             // Runs on success and on failure, so the title bar appears either way.
		             RelativeLayout res_title_bar = (RelativeLayout) findViewById(R.id.res_title_bar);
		             res_title_bar.setVisibility(View.VISIBLE); 
	          }			
	    }
	}
	//WebView加载显示进度条
	class webViewClient extends WebViewClient {
		  /**
		   * Writes into the outer activity's progressBar field instead of keeping its own copy.
		   */
		  public webViewClient(ProgressBar _progressBar) {
		   progressBar = _progressBar;
		  }
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap favicon) {
			  super.onPageStarted(view, url, favicon);
			  progressBar.setVisibility(View.VISIBLE);// 显示进度条
		 }
		  @Override
		 public void onPageFinished(WebView view, String url) {
			  super.onPageFinished(view, url);
			  progressBar.setVisibility(View.GONE);// 隐藏进度条
		 }
		  @Override
		 public void onReceivedError(WebView view, int errorCode, String description,
			   String failingUrl) {
			  super.onReceivedError(view, errorCode, description, failingUrl);
			  progressBar.setVisibility(View.GONE);// 隐藏进度条
		 }
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			 // http and https links are loaded inside this same WebView; any other scheme is
			 // swallowed, because returning true stops the WebView from handling the URL itself.
			 String scheme = Uri.parse(url).getScheme();
			 if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
				 view.loadUrl(url);
			 }
			 return true;
		}
	}
	
}
