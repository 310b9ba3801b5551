/*
 * Shows paged question search results for the year, subject, grade, lei and type passed in the
 * launching intent. onCreate appends those extras to the search query and starts page 1 with the
 * "p" parameter. Each ResspaperTimeTask downloads XML, adds one row per "ques" element to
 * songsList, installs a new adapter and advances page. Scrolling to the footer once no fetch is
 * running requests the next page. A row tap opens PaperDetailActivity for that single question.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.example.util.PaperAdapter;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TikuSearchListActivity extends Activity {
	
	private ListView list;
	/**
	 * Shared by all pages: rows from every successful load stay here, and each new adapter wraps
	 * the whole list.
	 */
	private ArrayList<HashMap<String, String>> songsList;
	private int postion = 0;
	private ProgressBar resprogressBar;
	
	/**
	 * Row count after the last non-empty page. Because the footer sits at this position, it is the
	 * value lastItem must reach to trigger the next load.
	 */
	private int count;
	private int lastItem;
	private View moreView;
	/**
	 * Tracks only loads started by scrolling; while it is PENDING or RUNNING, further scroll
	 * events start nothing.
	 */
	private ResspaperTimeTask nextPageTask;
	private String year;
	private String sub;
	private String lei;
	private String type;
	private String grade;
	
	/**
	 * Search endpoint; filter parameters are appended once in onCreate and a page number on every
	 * request.
	 */
	private String URL = "http://m.exam-portal.example/app/activity/ActivityTKHander.ashx?mod=search&ac=ques&op=base&inajax=1";
	/**
	 * Next page to request. It rises only when a page had results, so an empty or failed page
	 * keeps the same number.
	 */
	private int page = 1;
	private int subidIndex = 1;
	private int SelectId = 0;

	// Keys of each list item map: id, artist, title, duration, thumb_url
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_SONG = "song";
	static final String KEY_THUMB_URL = "thumb_url";
	private static final int DIALOG = 1;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_res_search_list);

		//友盟监测进程停止
		MobclickAgent.onKillProcess(this.getApplicationContext());
		//将该app加入到任务栈
		ExitManager.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		Drawable d = this.getResources().getDrawable(R.drawable.right_title_return);
		iv.setImageDrawable(d);
		iv.setVisibility(View.VISIBLE);
		
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Get listview
		list = (ListView) findViewById(R.id.reslist);

		songsList = new ArrayList<HashMap<String, String>>();

		resprogressBar = (ProgressBar) findViewById(R.id.resprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		
		// Getting intent data
			Intent intent = getIntent();
			year = intent.getStringExtra("year");
			sub = intent.getStringExtra("sub");
			// The title uses only the year, even though the query also filters by subject, grade,
			// lei and type.
			titleText.setText(year+"年真题");
			lei = intent.getStringExtra("lei");
			type = intent.getStringExtra("type");
			grade = intent.getStringExtra("grade");
		
		// Each extra becomes one short query parameter; an absent extra is concatenated as "null".
		URL += "&y="+year+"&sub="+sub+"&g="+grade+"&lei="+lei+"&tp="+type;
		ResspaperTimeTask ressn = new ResspaperTimeTask();
		String U = URL+"&p="+page;
		ressn.execute(U);
	}

	private class ResspaperTimeTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected String doInBackground(String... urls) {
			// If getXmlFromUrl throws, xml is still the URL, and that string is what onPostExecute
			// parses.
			String xml = urls[0];
			try {
				XMLParser parser = new XMLParser();
				xml = parser.getXmlFromUrl(urls[0]); // getting XML
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}
		@Override
		protected void onPreExecute() { 
			// Without a connection the task is cancelled before starting, so onPostExecute is
			// skipped and no footer is added.
			if (NetHelper.IsHaveInternet(TikuSearchListActivity.this) != true) {
				Toast.makeText(TikuSearchListActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				this.cancel(true);
				return;
			}
			// The footer is created only on the first run and reused after that; it is added as
			// non-selectable.
			if (list.getFooterViewsCount() == 0) {
				moreView = getLayoutInflater().inflate(R.layout.list_res_loading,null);
				list.addFooterView(moreView, null, false);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
			list.setOnScrollListener(new myScrollStateChanaged());
		}
		@Override
		protected void onPostExecute(String xml) {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(xml); // getting DOM element

			// When parsing yields no document, only a toast is shown and the footer, page and
			// count stay as they were.
			if (doc == null) {
				Toast.makeText(TikuSearchListActivity.this, "没有任何数据",
						Toast.LENGTH_LONG).show();
			} else {

				NodeList nl = doc.getElementsByTagName("ques");

				// A page with no "ques" elements ends paging: removing the footer means the last
				// row index can no longer equal count.
				if (nl.getLength() == 0) {
					list.removeFooterView(moreView);
					Toast.makeText(TikuSearchListActivity.this, "没有任何数据",
							Toast.LENGTH_LONG).show();
				} else {
					
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						String thumu_url = "http://m.exam-portal.example/skin/img/doc.png";
						// adding each child node to HashMap key => value
						map.put(KEY_ID, parser.getValue(e, "ID"));
						map.put(KEY_TITLE, parser.getValue(e, "Title"));
						
						// The second line of each row combines the question type and the "kno"
						// value, each with its own label.
						map.put(KEY_ARTIST, "题型："+parser.getValue(e, "Type") +"   知识点:"+parser.getValue(e, "kno"));
						map.put(KEY_DURATION, parser.getValue(e, "dTime"));
						map.put(KEY_THUMB_URL, thumu_url);

						// adding HashList to ArrayList
						songsList.add(map);
					}
					resprogressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
					// Getting adapter by passing xml data ArrayList
					PaperAdapter adapter = new PaperAdapter(TikuSearchListActivity.this, songsList);
					list.setAdapter(adapter);
					page++;
					count = songsList.size();
					list.setSelection(SelectId);
					list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
							// The question id is read from the row's res_id view at click time.
							TextView textView = (TextView) view.findViewById(R.id.res_id);
							String res_id = (String) textView.getText();
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("rid", res_id);
							// Unlike the paper list, this opens a single question ("one", move
							// "no") with sub fixed to "0" instead of the searched subject.
							bundle.putString("move", "no");
							bundle.putString("ac", "one");
							bundle.putString("sub", "0");
							intent.putExtras(bundle);
							intent.setClass(TikuSearchListActivity.this,PaperDetailActivity.class);
							startActivity(intent);
						}
					});
				}
			}
		}
		
	}
	private class myScrollStateChanaged implements AbsListView.OnScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// Example: 40 rows, first visible 33, 8 visible gives 33 + 8 - 1 = 40, the footer
			// position.
			lastItem = firstVisibleItem + visibleItemCount;
			lastItem = lastItem - 1;
			SelectId = firstVisibleItem;
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Loads the next page only when the footer is the last visible row, the list is idle
			// and no earlier scroll-started task is still pending or running.
			if (lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && (nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)) {
				moreView.setVisibility(View.VISIBLE);
				nextPageTask = new ResspaperTimeTask();
				String U = URL + "&p=" + page;
				nextPageTask.execute(U);
			}
		}
	}

}
