/*
 * Shows a paged list of resources fetched as XML from a web endpoint, with the query and title
 * chosen by the intent's "type" extra. onCreate builds the base URL and title, then starts a
 * GetResTask for page 1. The task downloads the XML off the main thread, appends each PageResult
 * element as a map to songsList in onPostExecute, and rebinds the list. A scroll listener records
 * the visible range and starts the next-page task when the list stops with the footer row in view.
 * The fields page, count, lastItem, SelectId, moreView and restask are shared between the task
 * callbacks and that listener.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.ResAdapter;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ResSearchListActivity extends Activity  
{
    /**
     * Number of the next page to request; it starts at 1 and is incremented only after a response
     * yields at least one PageResult.
     */
    private int page = 1;
    private int subidIndex=1;
    /**
     * Index of the first visible row, written by onScroll and used to restore the scroll position
     * after a later page rebinds the list.
     */
    private int SelectId =0;
    private View moreView;
    /**
     * Index of the last visible row, footer included, as computed in onScroll.
     */
    private int lastItem ;
    /**
     * Number of rows loaded so far across all pages, which is also the footer's index in the list.
     */
    private int count;
    private GetResTask restask; // the latest next-page load; another is not started while it runs
    private ProgressBar resprogressBar = null;
    /**
     * Base endpoint; onCreate appends "action=" and the type-specific parameters, and each load
     * adds "&p=" with a page number.
     */
    private String url = "http://m.edu-portal.example/app/activity/ActivityHander.ashx?";
    private TextView titleText;
    private String type;
    private String title;
    private String keyword;

    // XML node keys
    static final String KEY_SONG = "song";
    static final String KEY_ID = "id";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_POINT = "point";
    /**
     * These keys name the values stored in each row map of songsList.
     */
    static final String KEY_THUMB_URL = "thumb_url";

    private ArrayList<HashMap<String, String>> songsList;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_res_search_list);
        MobclickAgent.onKillProcess(getApplicationContext());
        ExitManager.getInstance().addActivity(this); // 退出所用
        Intent intent =getIntent();
        type  = intent.getStringExtra("type");
        titleText = (TextView)findViewById(R.id.titleText);
       // The action parameter is appended first, so every later parameter can start with "&". The
       // intent must carry a "type" extra, since a null type makes the trim calls below throw.
       url+="action="+type;
        if(type.trim().equals("hot"))
        {//高考热点
        	title  = "高考热点";
        }else if(type.trim().equals("jszy"))
        {//教师资源
        	title  = "教师课件";
        }else if(type.trim().equals("nopoint"))
        {//备课资源
        	title  = "备课教案";
        }
        else if(type.trim().equals("week"))
        {//本周热门试题
        	title  = "本周热门试题";
        }
        else if(type.trim().equals("original"))
        {//原创
        	title  = "Xuetang原创";
        }
        else if(type.trim().equals("search"))
        {//关键字搜索
        	keyword = intent.getStringExtra("key");
            title  = "关键字搜索:"+keyword;
            // The keyword is encoded, so spaces, & and the like stay part of it.
            url = url+"&key="+Uri.encode(keyword);
        }
        else if(type.trim().equals("prv"))
        {//地区
        	keyword = intent.getStringExtra("diqu");
        	title  = "地区搜索:"+keyword;
        	url += "&pv="+keyword;
        }
        // This is a second, independent if-chain. Types matched in the chain above skip every
        // branch here, and a type matched by neither chain leaves title null.
        if(type.trim().equals("catetory"))
        {//分类搜索
        	keyword = intent.getStringExtra("key");
        	title  = intent.getStringExtra("title");//标题
        	url += "&key="+keyword;
       }else if(type.trim().equals("zhenti"))
       {//真题
    	   keyword  = intent.getStringExtra("year");//年份
    	   title  = keyword+"年高考真题";
    	   url+="&year="+keyword;
       }else if(type.trim().equals("yuanchuang"))
       {//原创
    	   title  = "Xuetang原创";
       }else if(type.trim().equals("shoufa"))
       {//首发
    	   title  = "Xuetang首发";	
       }else if(type.trim().equals("mxyk"))
       {//名校月考
    	   title  = "名校月考";	
       }else if(type.trim().equals("qimo"))
       {//名校期末
    	   title  = "期中/期末";	
       }else if(type.trim().equals("mxlk"))
       {//名校联考
    	   title  = "地区联考/名校联考";	
       }else if(type.trim().equals("xyks"))
       {//学业考试
    	   title  = "学业水平考试";	
       }else if(type.trim().equals("gkmn"))
       {//高考模拟
    	   title  = "高考模拟/高考冲刺";	
       }else if(type.trim().equals("gkyc"))
       {//高考预测
    	   title  = "高考预测/高考押题";	
       }
       else if(type.trim().equals("ylfx"))
       {//一轮复习
    	   title  = "一轮复习/基础知识";	
       }
       else if(type.trim().equals("elfx"))
       {//二轮复习
    	   title  = "专题训练/二轮复习";	
       }
       else if(type.trim().equals("dycs"))
       {//单元测试
    	   title  = "单元测试/课后练习";	
       }
       else if(type.trim().equals("jptj"))
       {//精品推荐
    	   title  = "精品推荐";	
       } 
       
       System.out.println("title"+title);
        titleText.setText(title);

        ImageView iv = (ImageView)findViewById(R.id.progressImage);
        Drawable drawable = getResources().getDrawable(R.drawable.right_title_return);
        iv.setImageDrawable(drawable);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                finish();
            }});
        songsList = new ArrayList<HashMap<String, String>>();
        resprogressBar = (ProgressBar)findViewById(R.id.resprogressBar);
        resprogressBar.setVisibility(View.VISIBLE);
        // Requests the first page with p=1. Page stays 1 until this response parses, and it is
        // then bumped to 2 for the next scroll load.
        GetResTask restask = new GetResTask();
        String URL = url+"&p="+1+"";
        restask.execute(new String[] { URL });  
    }

    // 获取内容
    private class GetResTask extends AsyncTask<String, Integer, String> {
    	@Override
    	protected String doInBackground(String... urlVer) {
    		String xml = null;
    		try{
    			XMLParser xmlparser = new XMLParser();
    			xml = xmlparser.getXmlFromUrl(urlVer[0]);
    		}
    		catch(Exception e)
    		{
    			e.printStackTrace();
    		}
    		return xml;
    	}

    	@Override
    	protected void onPreExecute() {
    		// Runs on the UI thread before the download. Cancelling here means onCancelled runs
    		// instead of onPostExecute, so nothing is appended and page is unchanged.
    		if(!NetHelper.IsHaveInternet(ResSearchListActivity.this))
    		{
    			Toast.makeText(ResSearchListActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
    			this.cancel(true);
    		}
    	}

    	@Override
    	protected void onCancelled() {
    		super.onCancelled();
    	}

    	@Override
    	protected void onPostExecute(String result) {
    		try
    		{
    			XMLParser parser = new XMLParser();
    			Document doc = parser.getDomElement(result); // 获取 DOM 节点


    			NodeList nl = doc.getElementsByTagName("PageResult");
    			if(nl.getLength() != 0){
    				for (int i = 0; i < nl.getLength(); i++) {
    					// 新建 Map
    					HashMap<String, String> map = new HashMap<String, String>();
    					Element e = (Element) nl.item(i);
    					// 添加子节点的值到 HashMap 中.
    					String thumu_url = "http://m.edu-portal.example/skin/img/"+parser.getValue(e, "Res_Format")+".png";
    					String Res_Source ="来源:"+parser.getValue(e, "Res_Source");
    					String Res_Type = "分类:"+Utils.GetResType(parser.getValue(e, "Res_Type"));
    					String Res_Hits = "下载:"+parser.getValue(e, "Res_Hits")+" 次";
    					String dTime = parser.getValue(e, "Res_Up_Time");
    					// Keeps characters 6 through 9 of the upload time. A value shorter than 10
    					// characters throws, which lands in the catch below: the toast is shown,
    					// and rows already added by this loop stay in songsList.
    					dTime = dTime.substring(6,10);
    					String ARTIST = Res_Source+" "+Res_Type+" "+Res_Hits+"  大小:"+parser.getValue(e, "Res_Size");
    					map.put(KEY_ID, parser.getValue(e, "Res_ID"));
    					map.put(KEY_TITLE, parser.getValue(e, "Res_Title"));
    					map.put(KEY_ARTIST, ARTIST);
    					map.put(KEY_DURATION, dTime);
    					map.put(KEY_POINT, parser.getValue(e, "Res_Point"));
    					map.put(KEY_THUMB_URL, thumu_url);

    					// 添加 HashMap 到 ArrayList
    					songsList.add(map);        

    				}
    				// Count covers every page loaded so far. For example, two pages of 20 give 40,
    				// which the scroll listener compares against lastItem.
    				count = songsList.size();
    				
    				final ListView gd = (ListView) findViewById(R.id.reslist);
    				// A new adapter over the whole accumulated list is set on each load, which
    				// resets the scroll position. Later pages therefore restore it with
    				// setSelection below.
    				ResAdapter adapter = new ResAdapter(ResSearchListActivity.this, songsList);
    				gd.setAdapter(adapter);

    				// Only the first successful load installs the scroll listener and the footer
    				// row. The footer sits at index count and makes the bottom reachable.
    				if(page == 1){
    					gd.setOnScrollListener(new myScrollStateChanaged());
    					if(gd.getFooterViewsCount() == 0){
    						
    						moreView = getLayoutInflater().inflate(R.layout.list_res_loading,null);
    						gd.addFooterView(moreView);
    						
    					}else{
    						moreView.setVisibility(View.VISIBLE);
    					}
    				}
    				else
    				{
    					// Jumps back to the row that was first visible when the load was
    					// triggered, so the user is not sent to the top.
    					gd.setSelection(SelectId);
    	                adapter.notifyDataSetChanged();
    				}

    				// Moves to the next page only after rows were added. An empty or failed
    				// response leaves page unchanged, so the next bottom scroll asks for the same
    				// page again.
    				page++;

    				gd.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    					@Override
    					public void onItemClick(AdapterView<?> parent, View view,
    							int position, long id) {
    						 // The resource id is read from the tapped row's res_id view rather
    						 // than from songsList. It is passed as "rid" to ResdetailedActivity.
    						 TextView textView = (TextView)view.findViewById(R.id.res_id);
    		                    String res_id = (String) textView.getText();
    		                    Intent intent = new Intent();
    		                    Bundle mbundle = new Bundle();
    		                    mbundle.putString("rid",res_id);
    		                    intent.putExtras(mbundle);
    		                    intent.setClass(ResSearchListActivity.this, ResdetailedActivity.class);
    		                    startActivity(intent);
    					}});
    				
    				gd.setVisibility(View.VISIBLE);
    				resprogressBar.setVisibility(View.GONE);
    			}
    			else
    			{
    				// The page had no PageResult elements. Nothing is rebound, and the footer
    				// keeps whatever visibility it had.
    				Toast.makeText(ResSearchListActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
    				resprogressBar.setVisibility(View.GONE); 
    			}
    		}catch(Exception e)
    		{
    			Toast.makeText(ResSearchListActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
    			resprogressBar.setVisibility(View.GONE); 
                e.printStackTrace();
    		}
    	}
    }
    
    private class myScrollStateChanaged implements AbsListView.OnScrollListener{

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
           // This counts the footer as a row. With 20 loaded rows plus the footer,
           // firstVisibleItem 12 and visibleItemCount 9 give lastItem 20, which equals count and
           // means the footer is on screen.
           lastItem = firstVisibleItem + visibleItemCount - 1;
           SelectId = firstVisibleItem;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
           // 滚动到底部并停止时加载下一页
           if(lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
        		   && (restask == null || restask.getStatus() == AsyncTask.Status.FINISHED)){
	           moreView.setVisibility(View.VISIBLE);
	           // The new task is stored in restask, so the status check above can see it until it
	           // finishes.
	           restask = new GetResTask();
               String URL = url+"&p="+page+"";
	       	   restask.execute(new String[] { URL });
            }
        }

     }


    
}
