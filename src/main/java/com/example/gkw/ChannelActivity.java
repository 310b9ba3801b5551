/*
 * Shows one channel's resource list, page by page, from XML fetched over HTTP, and opens a
 * resource's detail screen when a row is tapped. The extra "t" picks the channel and "name" is the
 * title. Each page is a myRunnable that the Handler runs twice on the main thread. The first run
 * starts a worker thread for the download, and the second parses the result into songsList and
 * rebinds the list. The scroll listener asks for the next page once the footer row becomes
 * visible. The fields loading, page, count, lastItem and SelectId are shared between these steps.
 */
package com.example.gkw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Gravity;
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
import com.example.util.TabGroupActivity;
import com.example.util.Utils;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 高考资源网主要频道
 */
public class ChannelActivity extends TabGroupActivity {

	private ProgressBar resprogressBar = null;

	/**
	 * Holds the rows of every page loaded so far; each new page is appended, and a new adapter is
	 * built over the whole list.
	 */
	private ArrayList<HashMap<String, String>> songsList;
	private Handler handler = new Handler();
	private View moreView;
	/**
	 * Index of the last visible list position, updated by onScroll; compared with count to detect
	 * that the footer is showing.
	 */
	private int lastItem;
	private int count;
	/**
	 * Next page number to request; advanced only after a page has been parsed.
	 */
	private int page = 1;
	/**
	 * Channel number parsed from the "t" extra; myRunnable turns it into the "t" query parameter.
	 */
	private int subidIndex = 1;
	/**
	 * First visible position at the last scroll, restored after a later page rebinds the adapter.
	 */
	private int SelectId = 0;
	private boolean loading; // a page is being fetched

	// list item map keys
	static final String KEY_SONG = "song";
	static final String KEY_ID = "id";
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_DURATION = "duration";
	static final String KEY_THUMB_URL = "thumb_url";
	static final String KEY_POINT = "point";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		// 退出识别该Activity
		ExitManager.getInstance().addActivity(ChannelActivity.this);

		Intent intent = getIntent();
		String result = intent.getStringExtra("t");
		String name = intent.getStringExtra("name");
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(name);

		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		Drawable drawable = getResources().getDrawable(R.drawable.right_title_btn);
		iv.setImageDrawable(drawable);
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The header button toggles pop: it dismisses it if it is showing, otherwise shows
				// it at the top of the screen.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}
			}
		});

		// Network and disk access on this thread is only logged, while a leaked SQLite object
		// kills the process.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build());

		// The "t" extra must be a decimal integer string, or parseInt throws
		// NumberFormatException.
		subidIndex = Integer.parseInt(result);
		songsList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		// The first page is posted rather than run directly, so it runs from the main queue after
		// onCreate returns.
		handler.postDelayed(new myRunnable(subidIndex, 1), 100);

	}

	/**
	 * One instance per page request, run twice by the Handler: first with fetched false to start
	 * the download, then again with fetched true to show it.
	 */
	public class myRunnable implements Runnable {
		int position;
		int curIndex;
		String xml; // the page, fetched on a worker thread that posts this back to show it
		boolean fetched;

		/**
		 * Built on the main thread because it touches views: the loading footer is inflated and
		 * added once, and later requests only make it visible again.
		 */
		myRunnable(int _position, int _curIndex) {
			position = _position;
			curIndex = _curIndex;
			ListView gd = (ListView) findViewById(R.id.reslist);
			if (gd.getFooterViewsCount() == 0) {
				moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
				gd.addFooterView(moreView);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
		}

		public void run() {
			// Clearing the flag here, on the second run, lets the finally block hide the indicator
			// and lets the scroll listener ask for another page.
			if (fetched) loading = false; // 已取回（或取不到），可以再取下一页
			try {
				if (NetHelper.IsHaveInternet(ChannelActivity.this)) {
					final XMLParser parser = new XMLParser();
					String URL = "http://m.campus-portal.example/app/activity/activityHander.ashx?p=" + curIndex + "&action=tp";
					// Maps the channel to the server's type code, e.g. position 3 adds "&t=3" and
					// position 1 adds "&t=7"; any other position adds no "t" parameter.
					switch (position) {
					case 1:
						URL += "&t=7";
						break;
					case 2:
						URL += "&t=1";
						break;
					case 3:
						URL += "&t=3";
						break;
					case 4:
						URL += "&t=2";
						break;
					case 5:
						URL += "&t=4";
						break;
					case 6:
						URL += "&t=5";
						break;
					}
					ListView gd = (ListView) findViewById(R.id.reslist);
					// First run: the download happens off the main thread; loading stays true so
					// the finally block keeps the indicator up.
					if (!fetched) {
						loading = true;
						final String url = URL;
						new Thread() {
							public void run() {
								xml = parser.getXmlFromUrl(url); // getting XML
								fetched = true;
								// Posting the same instance back makes the second run happen on
								// the main thread, after xml and fetched have been set.
								handler.post(myRunnable.this);
							}
						}.start();
						return;
					}
					Document doc = parser.getDomElement(xml); // getting DOM
																// element
					if (doc == null) {
						Toast.makeText(ChannelActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
						// Returns before page++, so the next scroll request asks for the same page
						// again; the finally block still hides the indicator.
						return;
					}

					NodeList nl = doc.getElementsByTagName("PageResult");
					// looping through all nodes <PageResult>
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						// adding each child node to HashMap key => value

						String thumu_url = "http://m.campus-portal.example/skin/img/" + parser.getValue(e, "Res_Format") + ".png";
						String Res_Source = "来源:" + parser.getValue(e, "Res_Source");
						String Res_Type = "分类:" + Utils.GetResType(parser.getValue(e, "Res_Type"));
						String Res_Hits = "下载:" + parser.getValue(e, "Res_Hits") + " 次";
						String dTime = parser.getValue(e, "Res_Up_Time");
						// Needs an upload time of at least 10 characters and keeps the characters
						// at indices 6 to 9.
						dTime = dTime.substring(6, 10);

						String ARTIST = Res_Source + " " + Res_Type + " " + Res_Hits + "  大小:" + parser.getValue(e, "Res_Size");

						map.put(KEY_ID, parser.getValue(e, "Res_ID"));
						map.put(KEY_TITLE, parser.getValue(e, "Res_Title"));
						map.put(KEY_ARTIST, ARTIST);
						map.put(KEY_DURATION, dTime);
						map.put(KEY_POINT, parser.getValue(e, "Res_Point"));
						map.put(KEY_THUMB_URL, thumu_url);
						songsList.add(map);
					}

					// After this, position count is the footer row; e.g. with 20 rows the footer
					// sits at index 20.
					count = songsList.size();

					ResAdapter adapter = new ResAdapter(ChannelActivity.this, songsList);
					gd.setAdapter(adapter);
					gd.setVisibility(View.VISIBLE);

					// The scroll listener is installed once, with the first page. Later pages
					// restore the earlier scroll position, because setAdapter resets it.
					if (curIndex == 1) {
						gd.setOnScrollListener(new myScrollStateChanaged());
					} else {
						gd.setSelection(SelectId);
						adapter.notifyDataSetChanged();
					}
					page++;
					gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// The resource id is read from the tapped row's res_id view and passed
							// on as "rid".
							TextView textView = (TextView) view.findViewById(R.id.res_id);
							String res_id = (String) textView.getText();

							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("rid", res_id);
							intent.putExtras(bundle);
							// The intent is built against getParent() as its context.
							intent.setClass(getParent(), ResdetailedActivity.class);
							startActivity(intent);
						}
					});
				} else {
					Toast
							.makeText(ChannelActivity.this, "当前网络不可用，请稍后再试。",
									Toast.LENGTH_SHORT).show();
				}
			} finally {
				// The indicator stays while a download is pending; otherwise the full-screen
				// progress bar is hidden for the first page and the footer for later ones.
				if (loading) { // 数据还在取
				} else if (curIndex == 1) {
					resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
					resprogressBar.setVisibility(View.GONE);
				} else {
					moreView.setVisibility(View.GONE);
				}
			}
		}
	}

	private class myScrollStateChanaged implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
			// Index of the last visible row; e.g. first 15 with 6 visible gives 20.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;
		}

		public void onScrollStateChanged(final AbsListView view, final int scrollState) {
			// Loads the next page only when idle, with no fetch pending and the footer (position
			// count) visible.
			if (!loading && lastItem == count && scrollState == SCROLL_STATE_IDLE) {
				moreView.setVisibility(View.VISIBLE);
				handler.postDelayed(new myRunnable(subidIndex, page), 100);
			}
		}
	}
}
