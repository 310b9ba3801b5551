/*
 * Fetches vote questions as a JSON array with a GET request and uses Gson to parse them into
 * Vote_Wenti objects shown in a list. Tapping a question opens Vote_d_Activity with the user and
 * that question. DataUtil delivers the body on the main thread, which is why the callback can set
 * the adapter directly. wentis is assigned inside that callback, and the adapter and the click
 * listener are attached only after it.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.io.Serializable;
import java.util.List;

/**
 * 投票列表
 */
public class Vote_Activity extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.votequery_list)
	private ListView listview;

	private UserInfo userinfo;
	private List<Vote_Wenti> wentis;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vote_query2_layout);
		ViewUtils.inject(this);
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		new DataUtil().getRspGet("http://campus.example/mobile/ashx/shengehandler.ashx?state=f", new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String result) {
				// Gson matches JSON keys to the exact field names, so the capitalised names in
				// Vote_Wenti must match the server's keys.
				wentis = new Gson().fromJson(result, new TypeToken<List<Vote_Wenti>>() {
				}.getType());
				listview.setAdapter(new MyAdapter());
				listview.setOnItemClickListener(Vote_Activity.this);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, Vote_d_Activity.class);
		intent.putExtra("user", userinfo);
		// Works because Vote_Wenti is Serializable; list positions equal indices in wentis, since
		// getItemId and getItem use position directly.
		intent.putExtra("vote", wentis.get(position));
		startActivity(intent);
	}

	class MyAdapter extends BaseAdapter {
		public int getCount() {
			return wentis.size();
		}

		public Object getItem(int position) {
			return wentis.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Rows are inflated once and then reused through convertView; every field is set
				// again below, so a reused row shows no stale text.
				convertView = LayoutInflater.from(Vote_Activity.this).inflate(R.layout.vote_query2_list_layout, null);
			}
			TextView title = ViewHolder.get(convertView, R.id.votequery_listview_title);
			TextView jianjie = ViewHolder.get(convertView, R.id.votequery_listview_jianjie);
			TextView renshu = ViewHolder.get(convertView, R.id.votequery_listview_renshu);
			TextView btn = ViewHolder.get(convertView, R.id.votequery_listview_btn);
			Vote_Wenti wenti = wentis.get(position);
			title.setText(wenti.getQuestion());
			jianjie.setText(wenti.getAbstract());
			// For example, a Number of 12 is shown as "12票".
			renshu.setText(wenti.getNumber() + "票");
			// Only the status "1" gets the single-choice label; "2" and any other value show
			// multiple choice.
			btn.setText(wenti.getStatus().equals("1") ? "单选" : "多选");
			return convertView;
		}
	}

	/**
	 * 投票问题：Status "1" 单选，"2" 多选；Number 已投票数
	 */
	public static class Vote_Wenti implements Serializable {
		/**
		 * Field names are the JSON keys; renaming one makes Gson leave that value at its default.
		 */
		private int Id;
		private String Question;
		private String Abstract;
		private String Status;
		private int Number;

		public int getId() {
			return Id;
		}

		public String getQuestion() {
			return Question;
		}

		public String getAbstract() {
			return Abstract;
		}

		public String getStatus() {
			return Status;
		}

		public int getNumber() {
			return Number;
		}
	}
}
