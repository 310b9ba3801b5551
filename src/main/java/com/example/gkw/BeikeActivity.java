/*
 * Shows a browsable tree of categories: each subject tab loads a fixed two-character root key, and
 * tapping a list row either opens a result list for that row or loads the row's children. The
 * current position in the tree lives in the shared key field. Every tab, row and back action sets
 * key, hides the list, shows the spinner and starts a new GeCatetoryesTask. That task downloads
 * XML for the URL with key appended, and on the UI thread turns each Result element into a list
 * row.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.NetHelper;
import com.example.util.TabGroupActivity;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BeikeActivity extends TabGroupActivity implements View.OnClickListener {
	private TextView titleText;
	private ImageView iv;
	/**
	 * Base request URL; every fetch appends "&key=" plus the category key to load.
	 */
	private static final String url = "http://m.edu-res.example/app/activity/ActivityCatetory.ashx?action=getrescatetory";
	private RelativeLayout beike_yuwen;
	private RelativeLayout beike_shuxue;
	private RelativeLayout beike_yingyu;
	private RelativeLayout beike_dili;
	private RelativeLayout beike_lishi;
	private RelativeLayout beike_zhengzhi;
	private RelativeLayout beike_huaxue;
	private RelativeLayout beike_wuli;
	private RelativeLayout beike_shengwu;
	/**
	 * Shown while a fetch runs and hidden again in onPostExecute, whether parsing succeeds or
	 * fails.
	 */
	private ProgressBar resprogressBar = null;
	private ListView gd;
	private ImageView ivSettings;
	/**
	 * Current category key. It starts as "01" to match beike_yuwen, which iniController marks as
	 * selected. Drilling into a row replaces it with that row's Childkey, and the back button
	 * trims its last two characters.
	 */
	private String key = "01";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_beike);
		titleText = (TextView) this.findViewById(R.id.titleText);
		String title =getString(R.string.title_activity_beike);
		titleText.setText(title);
		// The title-bar image is reused as a button that toggles pop.
		iv = (ImageView) this.findViewById(R.id.progressImage);
		iv.setImageDrawable(this.getResources().getDrawable(
				R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(this);
		iniController();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.progressImage) {
			// pop is not declared in this class. A second tap dismisses it if it is already
			// showing.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAtLocation(v, Gravity.TOP, 0, 0);
			}
			
		}
	}

	private void iniController() {
		beike_yuwen = (RelativeLayout) findViewById(R.id.beike_yuwen);
		beike_shuxue = (RelativeLayout) findViewById(R.id.beike_shuxue);
		beike_yingyu = (RelativeLayout) findViewById(R.id.beike_yingyu);
		beike_dili = (RelativeLayout) findViewById(R.id.beike_dili);
		beike_lishi = (RelativeLayout) findViewById(R.id.beike_lishi);
		beike_zhengzhi = (RelativeLayout) findViewById(R.id.beike_zhengzhi);
		beike_huaxue = (RelativeLayout) findViewById(R.id.beike_huaxue);
		beike_wuli = (RelativeLayout) findViewById(R.id.beike_wuli);
		beike_shengwu = (RelativeLayout) findViewById(R.id.beike_shengwu);

		resprogressBar = (ProgressBar) findViewById(R.id.beikeprogressBar);
		// Visible from the start because iniController ends by launching the first fetch.
		resprogressBar.setVisibility(View.VISIBLE);
		gd = (ListView) findViewById(R.id.beikelist);
		ivSettings = (ImageView) findViewById(R.id.ivSettings);
		// Keeps the highlighted tab consistent with the initial key "01".
		beike_yuwen.setSelected(true);
		// Listeners must be attached after every view above is looked up, since the handlers use
		// these fields directly.
		iniEvent();
		 GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
	     catetoryTask.execute(new String[] { url +
	     "&key=" + key });
	}

	/**
	 * Called before highlighting a tab so that only one tab is selected at a time.
	 */
	private void clearSelected() {
		beike_yuwen.setSelected(false);
		beike_shuxue.setSelected(false);
		beike_yingyu.setSelected(false);
		beike_dili.setSelected(false);
		beike_lishi.setSelected(false);
		beike_zhengzhi.setSelected(false);
		beike_huaxue.setSelected(false);
		beike_wuli.setSelected(false);
		beike_shengwu.setSelected(false);
	}

	private void iniEvent() {
		gd.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Childkey, KeyName and isch are read from the row's own TextViews, which the
				// SimpleAdapter in onPostExecute filled from the parsed XML.
				TextView textView = (TextView) view.findViewById(R.id.Childkey);
				// key is updated before the branch below, so after opening a leaf it still holds
				// that leaf's key.
				key = (String) textView.getText();
				TextView KeyNameView = (TextView) view
						.findViewById(R.id.KeyName);
				String KeyName = KeyNameView.getText().toString();
				TextView ischView = (TextView) view.findViewById(R.id.isch);
				String isch = ischView.getText().toString();
				// An isch of "0" opens ResSearchListActivity for this category. Any other value
				// loads this row's children in place. For example, a row with Childkey "0103" and
				// isch "1" refetches with "&key=0103".
				if (isch.trim().equals("0")) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("key", key);
					bundle.putString("type", "catetory");
					bundle.putString("title", KeyName);
					intent.putExtras(bundle);
					intent.setClass(BeikeActivity.this,
							ResSearchListActivity.class);
					startActivity(intent);
				} else {
					// The list is hidden until onPostExecute installs the new adapter, which stops
					// taps on stale rows during the load.
					resprogressBar.setVisibility(View.VISIBLE);
					gd.setVisibility(View.GONE);
					GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
					catetoryTask.execute(new String[] { url + "&key=" + key });
				}
			}
		});
		ivSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moving up assumes each level adds two characters to the key. For example, "0103"
				// becomes "01" and is refetched. At a two-character root key the tap does nothing.
				if (key.length() != 2) {
					resprogressBar.setVisibility(View.VISIBLE);
					gd.setVisibility(View.GONE);
					GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
					String parentKey = key.substring(0, key.length() - 2);
					key = key.substring(0, key.length() - 2);
					catetoryTask.execute(new String[] { url + "&key="
							+ parentKey });
				}
			}
		});
		// Each tab handler below follows the same steps: clear all highlights, highlight itself,
		// reset key to its own fixed root value, then refetch. This discards any drill-down
		// position.
		beike_yuwen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_yuwen.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "01";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_shuxue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_shuxue.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "02";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_yingyu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_yingyu.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "03";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_dili.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_dili.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "09";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_lishi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_lishi.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "08";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_zhengzhi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_zhengzhi.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "07";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_huaxue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_huaxue.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "05";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_wuli.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_wuli.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "04";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
		beike_shengwu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearSelected();
				beike_shengwu.setSelected(true);
				resprogressBar.setVisibility(View.VISIBLE);
				gd.setVisibility(View.GONE);
				key = "06";
				GeCatetoryesTask catetoryTask = new GeCatetoryesTask();
				catetoryTask.execute(new String[] { url + "&key=" + key });
			}
		});
	}
	/**
	 * Downloads the XML off the UI thread, then parses it and rebinds gd on the UI thread. Each
	 * call site creates a new instance because an AsyncTask can execute only once.
	 */
	private class GeCatetoryesTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urlVer) {
			// Stays null if the download throws; onPostExecute then falls into its catch branch.
			String xml = null;
			try {
				XMLParser xmlparser = new XMLParser();
				xml = xmlparser.getXmlFromUrl(urlVer[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return xml;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			// Checks connectivity before the background step. Cancelling here means onCancelled
			// runs instead of onPostExecute.
			if (!NetHelper.IsHaveInternet(BeikeActivity.this)) {
				// The message tells the user the network is unavailable and to try again later.
				Toast.makeText(BeikeActivity.this,
						"当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				this.cancel(true);
			}

		}

		@Override
		protected void onPostExecute(String result) {
			try {
				XMLParser parser = new XMLParser();
				Document doc = parser.getDomElement(result);
				// Each Result element becomes one row map. An empty NodeList yields an empty
				// adapter and an empty visible list rather than the error toast.
				NodeList nl = doc.getElementsByTagName("Result");
				ArrayList<HashMap<String, String>> songsList = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < nl.getLength(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					Element e = (Element) nl.item(i);
					map.put("Childkey", parser.getValue(e, "Childkey"));
					map.put("KeyName", parser.getValue(e, "KeyName"));
					map.put("ParentKey", parser.getValue(e, "ParentKey"));
					map.put("isch", parser.getValue(e, "isch"));
					songsList.add(map);
				}
				// The from-keys and to-view IDs are paired by position. Childkey, KeyName and isch
				// must bind to the IDs that onItemClick reads back.
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						BeikeActivity.this, songsList, R.layout.beike_item,
						new String[] { "Childkey", "KeyName", "ParentKey",
								"isch" }, new int[] { R.id.Childkey,
								R.id.KeyName, R.id.ParentKey, R.id.isch });
				gd.setAdapter(simpleAdapter);
				gd.setVisibility(View.VISIBLE);
				resprogressBar.setVisibility(View.GONE);
			} catch (Exception e) {
				// Reached when result is null or cannot be parsed. The message says there is no
				// data. The spinner is hidden, but gd stays GONE.
				Toast.makeText(BeikeActivity.this, "没有任何数据",
						Toast.LENGTH_SHORT).show();
				resprogressBar.setVisibility(View.GONE);
				e.printStackTrace();
			}
		}
	}	
}
