/*
 * Shows the user's collected items one page at a time from CollectTakeAdapter, for a kind chosen
 * by stype. Each row opens a dialog to view details, delete that row or delete every loaded row.
 * initDate appends page `page` to songsList, rebuilds the ResAdapter over it and advances page.
 * The scroll listener calls initDate again once the footer position is the last visible item and
 * scrolling is idle, so count has to match the number of list rows. onClick resets stype, page,
 * count and the list before loading afresh, and both delete branches change the store before
 * rebuilding the list through reload.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.example.db.CollectTakeAdapter;
import com.example.util.ExitManager;
import com.example.util.ResAdapter;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class CollectTakeActivity extends Activity implements View.OnClickListener {
	
	static final String KEY_ID = "id";
    static final String KEY_SONG= "song";
    static final String KEY_TITLE = "title";
    static final String KEY_ARTIST = "artist";
    static final String KEY_DURATION = "duration";
    static final String KEY_THUMB_URL = "thumb_url";
	/**
	 * Number of rows in songsList; the footer sits at this position, which is what the scroll
	 * listener compares against.
	 */
	private int count=0;
    private RadioButton main_tab_down;
    private RadioButton main_tab_history;
    private Intent  intent;
    /**
     * Kind of collected item: passed to GetCollectTake, and a value of 1 opens PaperDetailActivity
     * while any other value opens ResdetailedActivity.
     */
    private int stype=0;
    private CollectTakeAdapter   CollManager;
    private TextView titleText;
    private ImageView iv;
    private ResAdapter adapter;
    private ArrayList<HashMap<String, String>> songsList;
    /**
     * Next page to fetch, starting at 1; reload reads pages 1 to page - 1, which are the ones
     * already loaded.
     */
    private int page=1;
    /**
     * First visible position recorded on each scroll, restored after a later page rebuilds the
     * adapter, which would otherwise start again at the top.
     */
    private int SelectId=0;
	private ProgressBar resprogressBar=null;
	private int lastItem;//滑动到最后一行
	private View moreView; //加载更多视图
	private ListView gd;
    /**
     * Id of the last clicked row, set before its dialog opens and read by the dialog's handlers.
     */
    private String res_id; 
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_collect_take);
		MobclickAgent.onKillProcess(this.getApplicationContext());
		ExitManager.getInstance().addActivity(this);
		// initView must run first because initDate uses the views it finds and the list it
		// creates.
		initView();
		initDate();
	}
	public void initView()
	{
		titleText = (TextView) findViewById(R.id.titleText);
		iv = (ImageView) findViewById(R.id.progressImage);
		songsList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) findViewById(R.id.resprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		main_tab_down = (RadioButton) findViewById(R.id.main_tab_down);
        main_tab_history = (RadioButton) findViewById(R.id.main_tab_history);
	}
	 public void  initDate()
	 {
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		String s = getString(R.string.title_activity_collect_take);
		titleText.setText(s);
		 CollManager=new CollectTakeAdapter(this);
		 // Appends rather than replaces, so songsList holds every page loaded so far for the
		 // current stype.
		 songsList.addAll(CollManager.GetCollectTake(page,stype));
		 count=songsList.size();
		 // On an empty result the list is hidden (no other tab's rows stay), page does not advance
		 // and the progress bar stays as it was.
		 if(count==0)
		 {
		    Toast.makeText(getApplicationContext(), "没有任何数据", Toast.LENGTH_SHORT).show();
		    findViewById(R.id.reslist).setVisibility(View.GONE);
		 }
		 else
		 {
			  adapter = new ResAdapter(this, songsList);
	          gd =  (ListView)findViewById(R.id.reslist);
	          gd.setAdapter(adapter);
	          resprogressBar.setVisibility(View.GONE);
	          gd.setVisibility(View.VISIBLE);
	          // Only the first page attaches the scroll listener; later pages arrive through that
	          // listener.
	          if (page == 1)
	         	{
	         		gd.setOnScrollListener(new myScrollStateChanaged());
	         		// The same ListView is reused when onClick switches kind and page resets to 1,
	         		// so this check keeps a second footer from being added.
	         		if (gd.getFooterViewsCount() == 0)
	         		{
	         			moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
	         			gd.addFooterView(moreView);
	         			// The footer starts hidden and is shown by the scroll listener just before
	         			// the next page loads.
	         			moreView.setVisibility(View.GONE);
	         		}
	         	}
	         	else
	         	{
	         		// setAdapter above puts the list back at its top, so the saved first visible
	         		// position is restored.
	         		gd.setSelection(SelectId);
	         		adapter.notifyDataSetChanged();
	         	}
	         	// Runs after every fetch that leaves the list non-empty, including a later page
	         	// that added no rows.
	         	page++;
	         	gd.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	   			@Override
	   			public void onItemClick(AdapterView<?> parent, View view,
	   					int position, long id) {
	   				TextView resid=(TextView)view.findViewById(R.id.res_id);
	   				// The row's id is read from the res_id text view in its layout, not looked up
	   				// in songsList by position.
	   				res_id=resid.getText().toString();
	   				final String[] Items = {"详细", "删除", "全部删除"};	
	   				AlertDialog.Builder alertDialog = new AlertDialog.Builder(CollectTakeActivity.this);
	   				alertDialog.setItems(Items, new DialogInterface.OnClickListener() {
	   					@Override
	   					public void onClick(DialogInterface dialog, int which) {
	   						if (which == 0)//详细
	   			    		{
	   							Intent intent=new Intent();
	                        	Bundle bundle=new Bundle();
	                        	bundle.putString("rid", res_id);
	                        	// Rows of kind 1 go to PaperDetailActivity with fixed extras move
	                        	// "no", ac "one" and sub "0"; other rows pass only rid to
	                        	// ResdetailedActivity.
	                        	if(stype==1)
	                        	{
	                        		bundle.putString("move", "no");
	                        		bundle.putString("ac", "one");
	                        		bundle.putString("sub","0");
	                        		intent.setClass(CollectTakeActivity.this, PaperDetailActivity.class); 
	                        	}
	                        	else
	                        	{
	                        		 intent.setClass(CollectTakeActivity.this, ResdetailedActivity.class); 
	                        	}
	                        	intent.putExtras(bundle);
	                        	startActivity(intent);
	   			    		}
	   			    		if (which == 1)//删除
	   			    		{
	   			    			// The store row is deleted first; Integer.parseInt throws
	   			    			// NumberFormatException if the id text is not a whole number.
	   			    			CollManager.Delete(Integer.parseInt(res_id));
	   			    			// Drops every loaded row whose KEY_ID value equals the clicked id.
	   			    			for (Iterator<HashMap<String, String>> it = songsList.iterator(); it.hasNext();) {
	   	   						HashMap<String, String> info = it.next();
		   								String rid = info.get(KEY_ID);
			    						if (res_id.equals(rid))
			    						{
			    							it.remove();
			    						}
	   	   						}
	   	   		    				// If each page held ten rows and page is 3, pages 1 and 2 are
	   	   		    				// read again after one delete and still fill 20 rows, the
	   	   		    				// former 21st row having moved onto page 2.
	   	   		    				reload();
	   	   		    				adapter.notifyDataSetChanged();				
	   			    		}
	   			    		if (which == 2)//全部删除
	   			    		{
	   			    			// Only rows loaded so far are deleted from the store; rows on
	   			    			// pages not yet fetched stay there, and reload may read them back.
	   			    			for (Iterator<HashMap<String, String>> it = songsList.iterator(); it.hasNext();)
		   	   	   			{
		   	   	   					HashMap<String, String> info = it.next();
		   	   	   					String rid = info.get(KEY_ID);
		   	   	   					CollManager.Delete(Integer.parseInt(rid));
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
	 }
	/**
	 * Either tab sets stype, resets paging and gives initDate a new empty list, so rows of the
	 * other kind are not kept.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.main_tab_down)
		{
			stype=0;
			page=1;
			count=0;
			songsList = new ArrayList<HashMap<String, String>>();
			initDate();
		}
		if (v.getId() == R.id.main_tab_history)
		{
			stype=1;
			page=1;
			count=0;
			songsList = new ArrayList<HashMap<String, String>>();
			initDate();
		}
	}
	/**
	 * After a delete the store's later rows move up: the pages loaded so far are read again, so count
	 * matches the footer and the next page starts where they end.
	 */
	private void reload()
	{
		songsList.clear();
		for (int p = 1; p < page; p++) songsList.addAll(CollManager.GetCollectTake(p, stype));
		count = songsList.size();
	}
	private class myScrollStateChanaged implements AbsListView.OnScrollListener
	{

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Index of the last visible item; it equals count when that item is the footer, e.g.
			// 10 rows with first visible 3 and 8 visible gives 3 + 8 - 1 = 10.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page loads only when the list comes to rest with the footer as its last
			// visible item.
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
			{
				moreView.setVisibility(View.VISIBLE);
				initDate();
			}
		}

	}
}
