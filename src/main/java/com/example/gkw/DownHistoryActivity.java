/*
 * Shows the download history from DownHistoryAdapter page by page, with a per-row dialog to open
 * details, open the downloaded file, delete the row or delete every loaded row. initDate appends
 * page `page` to songsList, builds a new ResAdapter and advances page. The scroll listener calls
 * it again when the footer at position count is the last visible item and scrolling is idle, so
 * count has to match the row count. The delete branches change the store, then reload reads pages
 * 1 to page - 1 again. This activity runs as the "history" tab of DownManagerActivity, so detail
 * intents name getParent() as their context.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.DownHistoryAdapter;
import com.example.util.AndroidFileUtil;
import com.example.util.ExitManager;
import com.example.util.ResAdapter;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DownHistoryActivity extends Activity {
    /**
     * Rows in songsList, which is also the footer's position compared in the scroll listener.
     */
    private int count;
    /**
     * Next page to fetch; pages 1 to page - 1 are already loaded.
     */
    private int page = 1;
    static final String KEY_ID = "id";
    static final String KEY_SONG= "song";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_THUMB_URL = "thumb_url";
    private int subidIndex = 1;
    private DownHistoryAdapter   downManager;
    private ArrayList<HashMap<String, String>> songsList;
    private int lastItem;//滑动到最后一行
    private View moreView; //加载更多视图
    /**
     * First visible position saved by onScroll, restored after later pages rebuild the adapter.
     */
    private int SelectId=0;
	private ProgressBar resprogressBar = null;
	/**
	 * Id of the last clicked row, read by its dialog's handlers.
	 */
	private String res_id;
	private ResAdapter adapter;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_history);
        ExitManager.getInstance().addActivity(this);
        songsList = new ArrayList<HashMap<String, String>>();
        resprogressBar = (ProgressBar) findViewById(R.id.resprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
        initDate();
    }
    public void  initDate()
    {
    	    // A new store adapter is made on each page load; the dialog handlers use the one made
    	    // by the latest call.
    	    downManager = new DownHistoryAdapter(this);
            songsList.addAll(downManager.GetDownHistory(page));
            count = songsList.size();
        	// There is no empty check here, so an empty first page still shows the list with its
        	// footer.
        	adapter = new ResAdapter(this, songsList);
         	ListView	gd =  (ListView)findViewById(R.id.reslist);
         	gd.setAdapter(adapter);
         	resprogressBar.setVisibility(View.GONE);
         	gd.setVisibility(View.VISIBLE);
         	// Only the first page attaches the scroll listener and the footer; an existing footer
         	// is shown again instead of a second one being added.
         	if (page == 1)
         	{
         		gd.setOnScrollListener(new myScrollStateChanaged());
         		if (gd.getFooterViewsCount() == 0)
         		{
         			// The footer is added visible.
         			moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
         			gd.addFooterView(moreView);
         		}
         		else
         		{
         			moreView.setVisibility(View.VISIBLE);
         		}
         	}
         	else
         	{
         		// setAdapter returns the list to its top, so the saved first visible position is
         		// restored.
         		gd.setSelection(SelectId);
         		adapter.notifyDataSetChanged();	
         	}
         	// Advances after every load, including one that added no rows.
         	page++;
         	gd.setOnItemClickListener(new AdapterView.OnItemClickListener(){
   			@Override
   			public void onItemClick(AdapterView<?> parent, View view,
   					int position, long id) { 
   				TextView resid=(TextView)view.findViewById(R.id.res_id);
   				res_id=resid.getText().toString();
   				final String[] Items = {"详细","打开", "删除", "全部删除"};	
   				AlertDialog.Builder alertDialog = new AlertDialog.Builder(DownHistoryActivity.this);
   				alertDialog.setItems(Items, new DialogInterface.OnClickListener() {
   					@Override
   					public void onClick(DialogInterface dialog, int which) {
   						if (which == 0)//详细
   			    		{
   							// The store's stype for this id picks the screen: "0" opens
   							// ResdetailedActivity, any other value opens PaperDetailActivity with
   							// fixed extras move "no", ac "one" and sub "0".
   							String stype=downManager.get_DOWN_HISTORY_STYPE_BY_RESID(Integer.parseInt(res_id));
   							Intent intent=new Intent();
                         	Bundle bundle=new Bundle();
                         	bundle.putString("rid", res_id);
                         	if(stype.equals("0"))
                         	{
                         		// getParent() is the hosting tab activity when this runs inside
                         		// DownManagerActivity.
                         		intent.setClass(getParent(), ResdetailedActivity.class);
                         	}
                         	else
                        	{
                         		bundle.putString("move", "no");
                         		bundle.putString("ac", "one");
                         		bundle.putString("sub", "0");
                         		intent.setClass(getParent(), PaperDetailActivity.class);
                         	}
                         	intent.putExtras(bundle);
                         	startActivity(intent);
   			    		}
   						else if (which == 1)//打开
   			    		{
							// The file path the store saved for this id.
							String filePath=downManager.get_DOWN_HISTORY_PATH_BY_RESID(Integer.parseInt(res_id));
							if(filePath=="")
							{
								Toast.makeText(DownHistoryActivity.this, "不能打开该文件", Toast.LENGTH_SHORT).show();
							}
							else
							{
								// Any exception from building or starting the viewing intent, such
								// as no app handling the file, ends in the same toast.
								try {
									Intent intent= AndroidFileUtil.openFile(filePath);
									startActivity(intent);
								} catch (Exception e) {
									Toast.makeText(DownHistoryActivity.this, "不能打开该文件", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
   			    		}
   			    		else if (which == 2)//删除
   			    		{
   			    			// The store row is deleted first; Integer.parseInt throws
   			    			// NumberFormatException on id text that is not a whole number.
   			    			downManager.Delete(Integer.parseInt(res_id));
   			    			for (Iterator<HashMap<String, String>> it = songsList.iterator(); it.hasNext();) {
    						HashMap<String, String> info = it.next();
	   						String rid = info.get(KEY_ID);
	    						if (res_id.equals(rid))
	    						{
	    							it.remove();
	    						}
    						}
    		    				// Rereading pages 1 to page - 1 lets later rows move up: with
    		    				// ten-row pages and page 3, 20 rows are read again after one
    		    				// delete, the former 21st now last.
    		    				reload();
    		    				adapter.notifyDataSetChanged();				
   			    		}
   			    		else if (which == 3)//全部删除
   			    		{
   			    			// Only loaded rows are deleted from the store; rows on unfetched pages
   			    			// remain and reload can bring them back.
   			    			for (Iterator<HashMap<String, String>> it = songsList.iterator(); it.hasNext();)
	   	   	   			{
	   	   	   					HashMap<String, String> info = it.next();
	   	   	   					String rid = info.get(KEY_ID);
	   	   	   					downManager.Delete(Integer.parseInt(rid));
	   	   	   			}
		   			    		songsList.clear();
		   			    		reload();
		   			    		adapter.notifyDataSetChanged();				
   			    		}
   					}

   				});
   				alertDialog.show();
   			}
   	  		});
    }
	/**
	 * After a delete the store's later rows move up: the pages loaded so far are read again, so count
	 * matches the footer and the next page starts where they end.
	 */
	private void reload()
	{
		songsList.clear();
		for (int p = 1; p < page; p++) songsList.addAll(downManager.GetDownHistory(p));
		count = songsList.size();
	}
	private class myScrollStateChanaged implements AbsListView.OnScrollListener
	{
	
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Last visible index; it equals count when that item is the footer, e.g. 10 rows,
			// first visible 4 and 7 visible give 4 + 7 - 1 = 10.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only once the list comes to rest with the footer last in view.
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				moreView.setVisibility(View.VISIBLE);
				initDate();
			}
		}
	
	}
}
