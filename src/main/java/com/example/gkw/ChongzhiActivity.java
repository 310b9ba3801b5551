/*
 * Lists the remembered user's recharge orders, page by page, from XML fetched with an AsyncTask.
 * onCreate starts page 1. Each finished task appends its orders to songsList and rebinds a
 * SimpleAdapter. The scroll listener starts a new task when the footer row comes into view and no
 * earlier next-page task is still running. An empty page removes the footer, which ends the
 * paging.
 */
package com.example.gkw;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ChongzhiActivity extends Activity {

	private ProgressBar resprogressBar;
	private ListView list;
	private ArrayList<HashMap<String, String>> songsList;
	private ImageView iv;
	private TextView titleText;
	private UserInfo userInfo = null;

	private UserInfoSerializer userinfoserializer;

	private View moreView;
	private ChongZhiTimeTask nextPageTask;
	/**
	 * %1$s is replaced once in onCreate with the user name; "&p=" and the page number are appended
	 * for each request.
	 */
	private String URL = "http://m.campus-portal.example/app/activity/ActivityMessageHandler.ashx?mod=initchonzhi&ac=chongzhi&op=base&inajax=1&username=%1$s";
	private int lastItem;
	private int count;
	private int page = 1;
	private int subidIndex = 1;
	/**
	 * First visible position at the last scroll, restored after each rebind because setAdapter
	 * resets the scroll position.
	 */
	private int SelectId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chongzhi);

		list = (ListView) this.findViewById(R.id.lv);
		songsList = new ArrayList<HashMap<String, String>>();
		resprogressBar = (ProgressBar) findViewById(R.id.classprogressBar);
		resprogressBar.setVisibility(View.VISIBLE);

		userinfoserializer = new UserInfoSerializer(this.getApplicationContext());
		userInfo = userinfoserializer.getIsRemberUser();
		URL = String.format(URL, userInfo.getUserName());

		ChongZhiTimeTask chongzhiTimeTask = new ChongZhiTimeTask();
		String Uri = URL + "&p=" + page;
		chongzhiTimeTask.execute(Uri);

		// 获得头部控件
		titleText = (TextView) findViewById(R.id.titleText);
		String title = getString(R.string.title_activity_chongzhi);
		titleText.setText(title);
		// 后退按钮
		iv = (ImageView) findViewById(R.id.progressImage);
		Drawable drawable = getResources().getDrawable(R.drawable.right_title_return);
		iv.setImageDrawable(drawable);
		iv.setVisibility(View.VISIBLE);

		// 点击关闭当前页面
		iv.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private class myScrollStateChanaged implements AbsListView.OnScrollListener {

		public void onScroll(AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

			lastItem = firstVisibleItem + visibleItemCount - 1;
			SelectId = firstVisibleItem;

		}

		public void onScrollStateChanged(final AbsListView view, final int scrollState) {

			// Footer visible means lastItem equals count, e.g. 20 rows puts the footer at index
			// 20. The task check allows only one next-page request at a time.
			if (lastItem == count && scrollState == SCROLL_STATE_IDLE && (nextPageTask == null || nextPageTask.getStatus() == AsyncTask.Status.FINISHED)) {
				moreView.setVisibility(View.VISIBLE);
				nextPageTask = new ChongZhiTimeTask();

				String Uri = URL + "&p=" + page;
				nextPageTask.execute(Uri);
			}
		}
	}

	/**
	 * Downloads one page of XML in the background and turns it into rows on the main thread.
	 */
	private class ChongZhiTimeTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			XMLParser parser = new XMLParser();
			return parser.getXmlFromUrl(params[0]);
		}

		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(ChongzhiActivity.this)) {
				Toast.makeText(ChongzhiActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				// Cancelling here means doInBackground and onPostExecute are not run for this
				// request.
				this.cancel(true);
				return;
			}
			// Adds the loading footer once, or shows it again if it is already attached.
			if (list.getFooterViewsCount() == 0) {
				moreView = getLayoutInflater().inflate(R.layout.list_res_loading, null);
				list.addFooterView(moreView);
			} else {
				moreView.setVisibility(View.VISIBLE);
			}
			// A new scroll listener replaces the previous one on every request.
			list.setOnScrollListener(new myScrollStateChanaged());
		}

		protected void onPostExecute(String result) {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);// getting DOM element

			if (doc == null) {
				Toast.makeText(ChongzhiActivity.this, "没有任何数据", Toast.LENGTH_LONG).show();
			} else {
				NodeList nl;
				nl = doc.getElementsByTagName("PageResult");

				if (nl.getLength() == 0) {
					// Without the footer the last index can reach only count - 1, so the scroll
					// check never fires again.
					list.removeFooterView(moreView);
					Toast.makeText(ChongzhiActivity.this, "没有任何数据", Toast.LENGTH_LONG).show();
				} else {
					for (int i = 0; i < nl.getLength(); i++) {
						// creating new HashMap
						HashMap<String, String> map = new HashMap<String, String>();
						Element e = (Element) nl.item(i);
						// adding each child node to HashMap key => value
						String point = parser.getValue(e, "orderPoint");
						String orderAmount = parser.getValue(e, "orderAmount");
						String dtime = parser.getValue(e, "dtime");
						// Keeps the first 10 characters and needs at least that many.
						dtime = dtime.substring(0, 10);
						String SType = parser.getValue(e, "SType");
						// SType "0", ignoring surrounding spaces, is shown as waiting for payment;
						// any other value is shown as paid.
						if (SType.trim().equals("0")) {
							SType = "等待支付";
						} else {
							SType = "支付成功";
						}
						String smodel = parser.getValue(e, "smodel");
						map.put("orderId", parser.getValue(e, "orderId"));
						map.put("orderPoint", point);
						map.put("dtime", dtime);
						map.put("SType", SType);
						map.put("desc_order", "您在：" + dtime + "通过" + smodel + "在线够点" + point
								+ "点，支付金额为：" + orderAmount + "￥");
						songsList.add(map);
					}
					resprogressBar.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);

					// Binds the map keys to the row views in the order given: orderId, orderPoint,
					// desc_order, SType and dtime.
					SimpleAdapter simpleAdapter = new SimpleAdapter(
							ChongzhiActivity.this, songsList,
							R.layout.chongzhilistviewlayout, new String[] {
									"orderId", "orderPoint", "desc_order",
									"SType", "dtime" }, new int[] {
									R.id.orderID, R.id.desc_point,
									R.id.desc_order, R.id.addr_state,
									R.id.addr_time });
					list.setAdapter(simpleAdapter);

					// Only a non-empty page advances page and count. setSelection puts the list
					// back at the position saved by onScroll.
					page++;
					count = songsList.size();
					list.setSelection(SelectId);
				}
			}
		}

	}

}
