/*
 * Loads one question from the server as XML, shows it, and lets the user step to neighbouring
 * questions, download it, share it or add it to favorites. Each request runs through
 * ResspaperTimeTask, whose onPostExecute turns every ques element into a map and passes the first
 * one to Init. Init fills the views and sets the shared fields title, p, Paper_UpdateTime and
 * instruction, which the download, share and favorite handlers read later. A Timer posts a message
 * every 500 ms to handler, which counts unfinished entries in the application-wide download map
 * and shows that count as a badge.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.example.db.CollectTakeAdapter;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;
import com.example.file.mode.UserInfo;
import com.example.util.CustomToast;
import com.example.util.DownFileCheck;
import com.example.util.DownFileTask;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PaperDetailActivity extends Activity {
	private String title;
	private String instruction;
	private UserInfo userInfo;
	/**
	 * Id of the question on screen. It is sent as the p parameter, used in download, share and
	 * favorite data, and parsed as an int. Init overwrites it with the id the server returns.
	 */
	private String p="";
	/**
	 * Direction sent to the server. The intent can set "no" (navigation disabled) or "more" (rid
	 * is a list of ids), and the buttons set "previous" or "next". onPostExecute also uses it to
	 * choose the toast shown when no question comes back.
	 */
	private String move="top";
	private String ac="group";
	private String rid="";
	private String sub="1";
	private String sdcardString="";
	/**
	 * Format passed to DownFileTask and stored with each favorite.
	 */
	private String formt = "doc";
	private ImageLoader imageLoader;
	/**
	 * Shared with the application and with every DownFileTask started here, so the badge counts
	 * downloads started from other screens too.
	 */
	private Map<String,DownloadFile> fileMap;
	/**
	 * %1$s takes ac, %2$s takes move and %3$s takes sub; callers append &rid= themselves.
	 */
	private static String url="http://m.quizhost.example/app/activity/ActivityTKHander.ashx?mod=getdetail&ac=%1$s&op=base&inajax=1&move=%2$s&sub=%3$s";
	private TimerTask task;
	/**
	 * Created with the activity and cancelled in onDestroy, which ends the 500 ms polling.
	 */
	private Timer timer=new Timer();
	private UserInfoSerializer userinfoserializer;
	private ImageView bottom_bar_image2,bottom_bar_image3;
	/**记录当前试题在列表中的位置*/
	private int index=0;
	private int count;
	/**试题上次更新时间*/
	private String Paper_UpdateTime;
	/**
	 * Non-null only when move was "more"; index always points into it.
	 */
	private String[]  rids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paper_detail);
		
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		userInfo=userinfoserializer.getIsRemberUser();
		TextView titleText=(TextView) findViewById(R.id.titleText);
		String s=getString(R.string.title_activity_paper_detail);
		titleText.setText(s);
		
		// Inflated once; every PopupWindow built in the bottom_bar_image5 click shows this same
		// view, and its three listeners are set again on each click.
		View view = LayoutInflater.from(this).inflate(R.layout.tiku_more_popup, null);
		
		task =new TimerTask() {

			@Override
			public void run() {
				//发送消息，通知handler在主线程中更新UI
				Message message = new Message();
		        message.what = 1;
		        handler.sendMessage(message);
			}

		};
		
		// First run after 500 ms, then every 500 ms. The TimerTask runs on the timer thread, so it
		// only sends a message and leaves the view updates to handler on the main thread.
		timer.schedule(task, 500, 500);
		//存储下载的文件的映射
		fileMap= ((DemoApplication) this.getApplication()).getFileMap();
		  sdcardString = Utils.getSDPath();
		  
		ImageView iv = (ImageView)findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
 			public void onClick(View v) {
				finish();
				
			}
		});
		
		//返回
		ImageView bottom_bar_image1 = (ImageView)findViewById(R.id.bottom_bar_image1);
		bottom_bar_image1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					
				}
			});
		
		//	上一套
		
		bottom_bar_image2 =(ImageView)findViewById(R.id.bottom_bar_image2);
		bottom_bar_image2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// In list mode, index steps back and rid and p both take the new id. For
					// example, rids {"5","9","12"} with index 1 becomes index 0, so rid=p="5". At
					// index 0 a toast is shown and no request is made. Outside list mode only move
					// changes, and the server chooses the neighbour from rid and p.
					if(rids!=null&&rids.length>0){
					if(index<=0){
						
						Toast.makeText(PaperDetailActivity.this, "已经是第一道试题", Toast.LENGTH_LONG).show();
						return;
					}
					index=index-1;
					rid=p=rids[index];
					}
					move="previous";
					Previous();
				}
			});
		
		//	下一套
		
		bottom_bar_image3 =(ImageView)findViewById(R.id.bottom_bar_image3);
		bottom_bar_image3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(rids!=null&&rids.length>0){
					// The last valid index is rids.length-1, so with three ids, index 2 is the end
					// of the list.
					if(index>=rids.length-1){
						Toast.makeText(PaperDetailActivity.this, "已经是最后一道试题", Toast.LENGTH_LONG).show();
						return;
					}
						index=index+1;
					rid=p=rids[index];
					}
					move="next";
					Next();
				}
			});
		
		//	下载
		
		
	ImageView bottom_bar_image4 =(ImageView)findViewById(R.id.bottom_bar_image4);
	bottom_bar_image4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/**创建数据库下载记录对象*/
				DownHistoryAdapter downManager = new DownHistoryAdapter(PaperDetailActivity.this);
								
				/**数据库是否存在下载记录*/
				Boolean b = downManager.ck_DOWN_HISTORY_BY_RESID(Integer.parseInt(p), 1);
				
				if(!b){
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PaperDetailActivity.this);
					alertDialog.setTitle("提示");
					alertDialog.setMessage(getString(R.string.btn_reseat_down_tip));
					alertDialog.setPositiveButton(getString(R.string.btn_reseat_down), new DialogInterface.OnClickListener() {
						
						private String CHUSERURL;
						private String DOWN_LOAD;

						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// Without a remembered user only a toast is shown and nothing is
							// downloaded.
							if(userInfo==null){
								CustomToast.makeText(getApplicationContext(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
							}else{
							String url = "http://m.quizhost.example/app/activity/ActivityDown.ashx?action=DownPaper&ResID="+PaperDetailActivity.this.p;
							Log.i(DOWN_LOAD, url);
							// The download task is not started here. It is handed to
							// DownFileCheck, which is then executed with the check URL.
							DownFileTask downFileTask=new DownFileTask(getApplicationContext(),PaperDetailActivity.this.sdcardString, PaperDetailActivity.this.title+"(www.questionbank.example_晴空学习)",PaperDetailActivity.this.formt,url,PaperDetailActivity.this.p,PaperDetailActivity.this.fileMap,1);
							/**下载资源判断开始*/
							DownFileCheck downfileCheck = new DownFileCheck(getApplicationContext(), downFileTask );
							
							// The check URL carries the user id, the user's type id as leve, and
							// point=1.
							String chuserURL = "http://m.quizhost.example/app/activity/ActivityDown.ashx?action=DownChk&uid="+PaperDetailActivity.this.userInfo.getUserid();
							chuserURL+= "&leve="+PaperDetailActivity.this.userInfo.getTypeid()+"&point=1";
							Log.i(CHUSERURL, chuserURL);
							downfileCheck.execute(chuserURL);
				
							}
						}
					});
					alertDialog.setNegativeButton(getString(R.string.btn_cancel), null);
					alertDialog.show();
				}else{
					// Same download path as the dialog's positive button, taken without asking
					// first.
					if(userInfo==null){
						Toast.makeText(getApplicationContext(), "该功能暂未开放", Toast.LENGTH_SHORT).show();
					}else{
					String url = "http://m.quizhost.example/app/activity/ActivityDown.ashx?action=DownPaper&ResID="+PaperDetailActivity.this.p;
					DownFileTask downFileTask=new DownFileTask(getApplicationContext(),PaperDetailActivity.this.sdcardString, PaperDetailActivity.this.title+"(www.questionbank.example_晴空学习)",PaperDetailActivity.this.formt,url,PaperDetailActivity.this.p,PaperDetailActivity.this.fileMap,1);
					/**下载资源判断开始*/
					DownFileCheck downfileCheck = new DownFileCheck(getApplicationContext(), downFileTask );
					
					String chuserURL = "http://m.quizhost.example/app/activity/ActivityDown.ashx?action=DownChk&uid="+PaperDetailActivity.this.userInfo.getUserid();
					chuserURL+= "&leve="+PaperDetailActivity.this.userInfo.getTypeid()+"&point=1";
					downfileCheck.execute(chuserURL);
					}
				}
				
			}
		});
	  
		ImageView bottom_bar_image5 =(ImageView)findViewById(R.id.bottom_bar_image5);

		bottom_bar_image5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new popup is built on every click. The background drawable is set together
				// with outside-touchable and focusable so that a touch outside the popup dismisses
				// it.
				final PopupWindow pop =new PopupWindow(view,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
				pop.setBackgroundDrawable(new BitmapDrawable());
				
				pop.setOutsideTouchable(true);
				pop.setFocusable(true);
				pop.setAnimationStyle(R.style.tiku_more_AnimationFade);

				TextView t2=(TextView) view.findViewById(R.id.textView2);
				t2.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										pop.dismiss();
										/** 执行系统分享事件 */	
										  Intent intent = new Intent(Intent.ACTION_SEND);   
										  intent.setType("text/plain"); // 分享其他
										  intent.putExtra(Intent.EXTRA_SUBJECT, title);
										  // Shared text is the title followed by a page link that
										  // carries p as PaperId.
										  intent.putExtra(Intent.EXTRA_TEXT, title+"http://bank.quizhost.example/home.aspx?mod=showpaper&ac=base&op=base&PaperId="+p+" (分享自星河资料站Android)");
										  intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										  startActivity(Intent.createChooser(intent, getTitle()));
									}
								});
				TextView t1=(TextView) view.findViewById(R.id.textView1);
				t1.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										/**创建数据库收藏记录对象*/
										CollectTakeAdapter collecttakeManager = new CollectTakeAdapter(PaperDetailActivity.this);
										
										/**数据库是否存在收藏记录*/
										Boolean isf = collecttakeManager.ck_DOWN_HISTORY_BY_RESID(Integer.parseInt(p), 1);
										if(isf){
										/**标题，格式，id，时间，说明，状态*/
											
											collecttakeManager.insert(title,formt,p,Paper_UpdateTime,instruction ,"1");
											Toast.makeText(PaperDetailActivity.this, title+"已加入收藏夹", Toast.LENGTH_SHORT).show();
										}else{
											Toast.makeText(PaperDetailActivity.this, "该记录已经存在", Toast.LENGTH_SHORT).show();
										}
										
									}
								});
				
				TextView t3=(TextView) view.findViewById(R.id.textView3);
				t3.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent=new Intent();
										Bundle bundle=new Bundle();
										// The "g" extra tells DownManagerActivity to open with the
										// "downhistory" value.
										bundle.putString("g", "downhistory");
										intent.putExtras(bundle);
										intent.setClass(PaperDetailActivity.this, DownManagerActivity.class);
										startActivity(intent);
									}
								});
				
				if(pop.isShowing()){
					pop.dismiss();
				}else{
				// The offsets move the popup 70 px left of the anchor button and 320 px up from
				// the point below it.
				pop.showAsDropDown(v,-70, -320);
				}
				
			}
			});
	
		imageLoader=new ImageLoader(this);
		
		Intent intent = getIntent();

		// rid, move, ac and sub all come from the intent. move must be present, because equals is
		// called on it directly below.
		rid=p=intent.getStringExtra("rid");
		move=intent.getStringExtra("move");
		ac=intent.getStringExtra("ac");
		sub=intent.getStringExtra("sub");
		if(move.equals("no")){
			
			bottom_bar_image3.setClickable(false);
			bottom_bar_image2.setClickable(false);
		}else if(move.equals("more")){
			// rid 为以逗号结尾的 id 列表
			String rs=intent.getStringExtra("rid");
			// In "more" mode rid ends with a comma, so the last character is dropped before
			// splitting. For example, "5,9,12," gives {"5","9","12"}, and the first id is loaded.
			rids=rs.substring(0, rs.length()-1).split(",");
			rid=p=rids[index];
		}
		// With ac "group", move "top" and sub "1", the template gets ac=group, move=top and sub=1,
		// and then &rid= is added. Unlike Next and Previous, this first request sends no p.
		String Url=String.format(url, ac,move,sub);
			Url+="&rid="+rid;
		ResspaperTimeTask ressTask = new ResspaperTimeTask();		
		ressTask.execute(Url);
		
	}
	@Override
	protected void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}
	
	//	下一套
	private void Next(){
		
		// Hides the content and title bar and shows the progress bar while loading; Init reverses
		// these three visibilities once a question arrives.
		LinearLayout bar_pressed =(LinearLayout)findViewById(R.id.bar_pressed);
		
		RelativeLayout res_title_bar=(RelativeLayout)findViewById(R.id.res_title_bar);
		LinearLayout content_b=(LinearLayout)findViewById(R.id.content_b);
		
		content_b.setVisibility(View.GONE);
		res_title_bar.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		
		String Url=String.format(url, ac,move,sub);
		// In list mode rid and p hold the same new id. Otherwise p is the id Init last received,
		// so the server can locate the neighbour of the question on screen.
		Url+="&rid="+rid+"&p="+p;
		ResspaperTimeTask ressTask = new ResspaperTimeTask();		
		ressTask.execute(Url);
		
	}
	//	上一套
	private void Previous(){


		// Same as Next. The direction comes only from move, which the button sets before calling
		// this method.
		LinearLayout bar_pressed =(LinearLayout)findViewById(R.id.bar_pressed);
		
		RelativeLayout res_title_bar=(RelativeLayout)findViewById(R.id.res_title_bar);
		LinearLayout content_b=(LinearLayout)findViewById(R.id.content_b);
		
		content_b.setVisibility(View.GONE);
		res_title_bar.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		
		String Url=String.format(url, ac,move,sub);
		Url+="&rid="+rid+"&p="+p;
		
		ResspaperTimeTask ressTask = new ResspaperTimeTask();		
		ressTask.execute(Url);
		
	}

	
	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and may touch views. Each entry whose state is not "finished" adds one. For example,
	 * three entries with one finished show "2"; zero hides the badge.
	 */
	Handler handler = new Handler(){
	    public void handleMessage(Message msg) {// 把消息队列的数据拿去判断      
	         super.handleMessage(msg);
	          TextView down_count = (TextView) findViewById(R.id.down_count);
	         int  size=0;
	       for(Map.Entry<String,DownloadFile> entry:fileMap.entrySet()){
	    	    DownloadFile f = entry.getValue();
	    	         
	    	         if(f.getDownloadState() != "finished"){
	    	            	       	  
		    	        	 size++;

		    	        	         
		    	         }
	           }  
	    	
	    	          
	    	          if(size == 0){
	    	        	
	    	        	  down_count.setVisibility(View.GONE);
	    	        	  
	    	          }else{
	    	        	  down_count.setVisibility(View.VISIBLE);
	    	        	
	    	        	  down_count.setText(Integer.toString(size));
	    	        	  
	    	          }
	    	   
	    	}
	}; 

	 /**试题详细跟新页面*/	
    private void Init(HashMap<String,String> map){
    	
    	// Receives a map built by onPostExecute, keyed Res_ID, title, Paper_Memo, QuesAnswer,
    	// Paper_UpdateTime, Knowledge, leve and typeName.
    	String thumu_url="";
		String paperID;	
		String Paper_Memo;	
    	String QuesAnswer;
    	String Knowledge;
    	String leve;
    	String typeName;
    	
		   thumu_url ="http://m.quizhost.example/skin/img/doc.png";
		  
        // 获取个元素值
		title = map.get("title");
		paperID = map.get("Res_ID");
		// Updating p here makes the next previous/next request, and any download, share or
		// favorite, refer to the question now shown.
		p=paperID;
		Paper_Memo = map.get("Paper_Memo");
		QuesAnswer = map.get("QuesAnswer");
		this.Paper_UpdateTime = map.get("Paper_UpdateTime");
		Knowledge= map.get("Knowledge");
		leve= map.get("leve");
		typeName= map.get("typeName");

       TextView residView=(TextView) findViewById(R.id.paper_detail_id);
       TextView titleView=(TextView) findViewById(R.id.paper_detail_title);
       TextView artistView=(TextView) findViewById(R.id.paper_detail_artist);
       TextView durationView=(TextView) findViewById(R.id.paper_detail_duration);
       
       ImageView thumb_image=(ImageView) findViewById(R.id.list_image);
       
       WebView wv = (WebView)findViewById(R.id.res_contents);
       
       RatingBar ratingBar_Small = (RatingBar) findViewById(R.id.ratingbar_Small);
       if(leve==""){
    	   leve="0";
       }
       // leve must parse as a float, or parseFloat throws NumberFormatException.
       ratingBar_Small.setRating(Float.parseFloat(leve));
        residView.setText(paperID);       
        titleView.setText(title);
        // With typeName "A" and Knowledge "B" this builds "题型：A  知识点:B". The same text is stored
        // as the favorite's description.
        this.instruction="题型："+typeName;
        this.instruction+="  知识点:"+Knowledge;
        artistView.setText(this.instruction);
        durationView.setText(Paper_UpdateTime);
        imageLoader.DisplayImage(thumu_url, thumb_image);

		wv.getSettings().setDefaultTextEncodingName("UTF-8");		//设置编码
		// The page is the question memo, then a red 【参考答案】 heading, then the answer inside a div,
		// loaded as UTF-8 HTML with no base URL.
		String conten=Paper_Memo+"<br><p style='font:14px;color:red'>【参考答案】</p><div >"+QuesAnswer+"</div>";
		wv.loadDataWithBaseURL(null, conten, "text/html", "utf-8", null);
		
		LinearLayout bar_pressed =(LinearLayout)findViewById(R.id.bar_pressed);
		
		RelativeLayout res_title_bar=(RelativeLayout)findViewById(R.id.res_title_bar);
		LinearLayout content_b=(LinearLayout)findViewById(R.id.content_b);
		
		content_b.setVisibility(View.VISIBLE);
		res_title_bar.setVisibility(View.VISIBLE);
		bar_pressed.setVisibility(View.GONE);
		
     }
    
  
	  /**
	   * 异步对象 请求后台获取试题 XML
	   * */
	  private class ResspaperTimeTask extends AsyncTask<String, Void, String> {
	      /**
	       * Runs off the main thread and returns the raw XML text fetched by XMLParser from the
	       * single URL argument.
	       */
	      @Override
		        protected String doInBackground(String... params) {
		          XMLParser parser = new XMLParser();
		         
		          return parser.getXmlFromUrl(params[0]); // getting XML from URL
		        }
		    	@Override
		    	protected void onPreExecute () {
		    		// Runs on the main thread before the fetch. Cancelling the task when there is
		    		// no network means onPostExecute is not called, so the views stay as they
		    		// were.
		    		if(!NetHelper.IsHaveInternet(PaperDetailActivity.this))
		            {
						Toast.makeText(PaperDetailActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
		    			cancel(true);
		            }
		    	}
		  
		        @Override
		        protected void onPostExecute(String xml) {
		          XMLParser parser = new XMLParser();
		          
		          ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
		          
		          // If no document is parsed, nothing further happens.
		          Document doc = parser.getDomElement(xml); // getting DOM element

		          if(doc != null){
		        	// 遍历所有试题节点 <ques>
					          NodeList nl = doc.getElementsByTagName("ques");
					          
					          // Each ques element becomes one map. The paperID value is stored
					          // under the key Res_ID, which Init reads.
					          for (int i = 0; i < nl.getLength(); i++) {
					    		
					        	HashMap<String, String> map = new HashMap<String, String>(); 
					    		
					        	Element e = (Element) nl.item(i);
					        	String thumu_url="";
					        	String title;
					       		String paperID;	
					       		String Paper_Memo;	
					        	String QuesAnswer;
					        	String Paper_UpdateTime;	
					        	String Knowledge;
					        	String leve;
					        	String typeName;
					        	
		    					   thumu_url ="http://m.quizhost.example/skin/img/doc.png";
				        	
					            // 获取个元素值
					    		title = parser.getValue(e, "title");
					    		paperID = parser.getValue(e, "paperID");
					    		
					    		Paper_Memo = parser.getValue(e, "Paper_Memo");
					            QuesAnswer = parser.getValue(e, "QuesAnswer");
					            Paper_UpdateTime = parser.getValue(e, "Paper_UpdateTime");
					            Knowledge= parser.getValue(e, "Knowledge");
					            leve= parser.getValue(e, "leve");
					            typeName= parser.getValue(e, "typeName");
				
					      		
				      			// 把每道试题的属性添加到hashmap
				      			map.put("Res_ID", paperID);
				      			map.put("title", title);
				      			map.put("Paper_Memo", Paper_Memo);
				      			map.put("QuesAnswer",  QuesAnswer);
				      			map.put("Paper_UpdateTime",  Paper_UpdateTime);
				      			map.put("Knowledge",  Knowledge);
				      			map.put("leve",  leve);
				      			map.put("typeName", typeName);
				      			map.put("thumu_url", thumu_url);
				      		
					            // adding HashList to ArrayList
				      		  	songsList.add(map);
				      		  
					    	}
					          // Only the first map is displayed. An empty list makes get(0) throw,
					          // and the catch picks the toast from move: "top" means no questions
					          // yet, "next" means the last question and "previous" means the
					          // first. Any other move value shows no toast.
					          count=songsList.size();
					          try {
						    		HashMap<String, String> map = songsList.get(0);
						    	    	
						    	    	Init(map);
									} catch (IndexOutOfBoundsException e) {
										if("top".equals(move)){
											Toast.makeText(PaperDetailActivity.this, "没有试题,请等待编辑审核。", Toast.LENGTH_LONG).show();
										}
										if("next".equals(move)){
											Toast.makeText(PaperDetailActivity.this, "已经是最后一道试题", Toast.LENGTH_LONG).show();
										}
										if("previous".equals(move)){
											Toast.makeText(PaperDetailActivity.this, "已经是第一道试题", Toast.LENGTH_LONG).show();
										}
										
										e.printStackTrace();
									}
		          		}
	      }
	  }
    
	
}
