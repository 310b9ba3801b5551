/*
 * Lists resources for a grade passed in by the caller, loading them from a server page by page as
 * XML and appending each page to one list. onCreate reads the grade number and title from the
 * Intent and posts a myRunnable for page 1. Each myRunnable runs twice on the UI thread: first it
 * starts a worker thread that downloads the page, then, when that thread posts it back, it parses
 * the page into songsList and rebuilds the adapter. The scroll listener queues the next page when
 * the footer row comes into view, but only while the loading flag is clear.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class GradeActivity extends TabGroupActivity {

	// All static variables
	static final String KEY_ID = "id";
	/**
	 * These keys name the entries of each row map that ResAdapter receives.
	 */
	static final String KEY_TITLE = "title";
	static final String KEY_ARTIST = "artist";
	static final String KEY_POINT = "point";
	static final String KEY_DURATION = "duration";
	static final String KEY_SONG = "song";
	static final String KEY_THUMB_URL = "thumb_url";
	private Handler handler = new Handler();
	private View moreView;
	private int lastItem;
	/**
	 * Holds the total number of rows after the last parsed page, which is also the list position
	 * of the footer row.
	 */
	private int count;
	/**
	 * The next page to request: it starts at 1 and grows by one only after a page has been parsed.
	 */
	private int page = 1;
	private int subidIndex = 1;
	// songs list
	private ArrayList<HashMap<String, String>> songsList;
	/**
	 * The first visible row, recorded while scrolling and restored after the adapter is replaced.
	 */
	private int SelectId = 0;
	private ProgressBar resprogressBar = null;
	private boolean loading; // a page is being fetched

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_channel);
		ExitManager.getInstance().addActivity(this);
		Intent intent = this.getIntent();
		String result = intent.getStringExtra("g");
		String name = intent.getStringExtra("name");
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(name);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title button toggles pop: it is dismissed if it is showing, and otherwise
				// shown at the top of the screen.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}
			}

		});
		// The "g" extra must be a decimal integer string, or parseInt throws and onCreate fails.
		this.subidIndex = Integer.parseInt(result);
		this.songsList = new ArrayList<HashMap<String, String>>();
		// load the first page
		resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);
		// The constructor runs now and adds the loading footer; run itself starts 100 ms later on
		// the main thread.
		handler.postDelayed(new myRunnable(this.subidIndex, 1), 100);
	}

	public class myRunnable implements Runnable {
		int position, curIndex;
		String xml; // the page, fetched on a worker thread
		boolean fetched;

		/**
		 * The footer view is inflated and added only the first time; later pages make the same
		 * moreView visible again.
		 */
		myRunnable(int _position, int _curIndex) {
			this.position = _position;
			this.curIndex = _curIndex;
			ListView resList = (ListView) findViewById(R.id.reslist);
			if (resList.getFooterViewsCount() == 0) {
				moreView = getLayoutInflater().inflate(
						R.layout.list_res_loading, null);
				resList.addFooterView(moreView);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void run() {
			// Runs on the UI thread through the main Handler: first it hands the fetch to a worker
			// thread, which posts it back with the page to show.
			if (fetched) loading = false; // fetched (or failed): the next page may load
			try {
				if (!NetHelper.IsHaveInternet(GradeActivity.this)) {
					Toast.makeText(GradeActivity.this, "当前网络不可用，请稍后再试。",
							Toast.LENGTH_SHORT).show();
					return;
				}
				final XMLParser parser = new XMLParser();
				String URL = "http://m.exam-resources.example/app/activity/activityHander.ashx?p="
						+ curIndex + "&action=grade";
				// The request carries p, the page number, and g, the grade number from the Intent.
				URL += "&g=" + this.position;
				ListView resList = (ListView) findViewById(R.id.reslist);
				// The worker thread stores the reply in xml and sets fetched before posting this
				// same instance back, so the second pass skips this block and parses. The return
				// sends control through finally while loading is true, so both progress indicators
				// stay visible.
				if (!fetched) {
					loading = true;
					final String url = URL;
					new Thread() {
						@Override
						public void run() {
							xml = parser.getXmlFromUrl(url); // getting XML
							fetched = true;
							handler.post(myRunnable.this);
						}
					}.start();
					return;
				}
				// When doc is null the method returns before page++, so the next scroll to the
				// bottom asks for the same page again.
				Document doc = parser.getDomElement(xml); // getting DOM element
				if (doc == null) {
					Toast.makeText(GradeActivity.this, "没有任何数据", Toast.LENGTH_SHORT).show();
					return;
				}
				NodeList nl = doc.getElementsByTagName("PageResult");
				// looping through all PageResult nodes
				for (int i = 0; i < nl.getLength(); i++) {
					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);

					String thumu_url = "http://m.exam-resources.example/skin/img/"
							+ parser.getValue(e, "Res_Format") + ".png";
					String Res_Source = "来源:"
							+ parser.getValue(e, "Res_Source");
					String Res_Type = "分类:" + Utils.GetResType(parser.getValue(e, "Res_Type"));
					String Res_Hits = "下载:" + parser.getValue(e, "Res_Hits")
							+ "次";
					String dTime = parser.getValue(e, "Res_Up_Time");
					// This keeps the four characters at indices 6 to 9 of Res_Up_Time. A value
					// shorter than 10 characters makes substring throw, and because there is no
					// catch, that exception leaves run once finally has run.
					dTime = dTime.substring(6, 10);
					String ARTIST = Res_Source + " " + Res_Type + " "
							+ Res_Hits + "  大小:" + parser.getValue(e, "Res_Size");
					// adding each child node to HashMap key => value
					map.put(KEY_ID, parser.getValue(e, "Res_ID"));
					map.put(KEY_TITLE, parser.getValue(e, "Res_Title"));
					map.put(KEY_ARTIST, ARTIST);
					map.put(KEY_DURATION, dTime);
					map.put(KEY_POINT, parser.getValue(e, "Res_Point"));
					map.put(KEY_THUMB_URL, thumu_url);

					// adding HashList to ArrayList
					songsList.add(map);
				}
				// Count covers all pages, e.g. two pages of 20 rows give 40, which puts the footer
				// at position 40.
				count = songsList.size();
				// A new adapter over the whole list is set for each page, and setSelection puts
				// the first visible row back where the user left it.
				ResAdapter adapter = new ResAdapter(GradeActivity.this,
						songsList);
				resList.setAdapter(adapter);
				resList.setVisibility(View.VISIBLE);
				// The scroll listener is attached only once, on page 1; later pages reuse it.
				if (curIndex == 1)
					resList.setOnScrollListener(new myScrollStateChanaged());
				else {
					resList.setSelection(SelectId);
					adapter.notifyDataSetChanged();
				}
				page++;
				resList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						TextView textView = (TextView) view
								.findViewById(R.id.res_id);
						// The row's res_id text is passed as "rid" to ResdetailedActivity, with
						// the parent activity as the Intent's context.
						String res_id = (String) textView.getText();
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("rid", res_id);
						intent.putExtras(bundle);
						intent.setClass(getParent(),
								ResdetailedActivity.class);
						startActivity(intent);
					}
				});
			} finally {
				// The first page hides the full-screen progress bar, later pages hide the footer;
				// this also runs on the no-network early return, but not while the page is fetched.
				if (loading) {
				} else if (curIndex == 1) {
					resprogressBar = (ProgressBar) findViewById(R.id.articleprogressBar);
					resprogressBar.setVisibility(View.GONE);
				} else
					moreView.setVisibility(View.GONE);
			}
		}
	}

	private class myScrollStateChanaged implements AbsListView.OnScrollListener {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// This is the position of the last visible row, the footer included; e.g. first 35
			// plus 6 visible minus 1 gives 40, which equals count when 40 rows are loaded.
			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The loading check stops a second request while a worker thread is still fetching;
			// the last visible row must be the footer and scrolling must have stopped.
			if (!loading && lastItem == count && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				moreView.setVisibility(View.VISIBLE);
				handler.postDelayed(
						new myRunnable(subidIndex, page), 100);
			}
		}
	}
}
