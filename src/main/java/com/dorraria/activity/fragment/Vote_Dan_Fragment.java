/*
 * Lets the user cast a single-choice vote on the question passed in the activity intent. initView
 * fetches the options for that question, sums their vote counts into numbers and binds MyAdapter,
 * which draws each option with a bar whose width is its share of that total. Tapping an option
 * first asks the server whether this user may vote. On "success" it submits the chosen option, and
 * on "Success" it opens Vote_d_Activity with the same user and question and finishes the current
 * activity.
 */
package com.dorraria.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.Vote_Activity;
import com.dorraria.activity.Vote_d_Activity;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ScreenUtils;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotec.dorraria.R;

import java.util.List;

/**
 * 投票的单选界面
 * */
public class Vote_Dan_Fragment extends Fragment {

	private MyAdapter adapter;
	private ListView listview;
	//用户信息
	private UserInfo userinfo;
	/**
	 * Question received under "vote" in the intent. Its id keys every request made here.
	 */
	private Vote_Activity.Vote_Wenti wentis;
	private List<Vote_d_Activity.Tou> tous;
	/**
	 * Screen width in pixels, used as the base for bar widths.
	 */
	private int sWidth;
	/**
	 * Sum of all options' vote counts, filled before the adapter is created. Every bar width
	 * divides by it.
	 */
	private int numbers;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_dan_fragment, container, false);
		initView(view);
		return view;
	}
	public void initView(View v){
		sWidth=ScreenUtils.getScreenWidth(getActivity());
		userinfo=(UserInfo) getActivity().getIntent().getSerializableExtra("user");
		wentis=(Vote_Activity.Vote_Wenti) getActivity().getIntent().getSerializableExtra("vote");
		listview=(ListView) v.findViewById(R.id.list_tou);
		ListViewUtil.setListViewHeightBasedOnChildren(listview);
		DataUtil data=new DataUtil();
		data.getRspGet("http://app.campus.example/mobile/ashx/shengehandler.ashx?state=g&Questionid="+wentis.getId(), new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				Log.v("vote",result);
				 tous=new Gson().fromJson(result,new TypeToken<List<Vote_d_Activity.Tou>>() {
						}.getType());
				for(int i=0;i<tous.size();i++){
					 // Each Number arrives as a string, so a non-numeric value throws
					 // NumberFormatException here.
					 numbers=numbers+Integer.parseInt(tous.get(i).getNumber());
				}
				adapter=new MyAdapter(tous,getActivity());
				listview.setAdapter(adapter);
				listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							final int position, long arg3) {
						// Eligibility check for this user and question. "Fail" means the user
						// already voted, "success" allows the vote, and any other body is shown as
						// a failure.
						String url="http://app.campus.example/mobile/ashx/shengehandler.ashx?state=l&QuestionId="+wentis.getId()+"&Username="+userinfo.getUserName();
						DataUtil data=new DataUtil();
						data.getRspGet(url,new DataUtil.HttpCallBack() {							
							@Override
							public void getHttpCallBack(String result) {
								if(result.equals("Fail")){
									Common.showMessage(getActivity(), "对不起，您已经参与过本次投票");
								}else if (result.equals("success")) {
									// Submits the tapped option by its Id and Indexs. The position
									// is captured as final from onItemClick.
									String ul="http://app.campus.example/mobile/ashx/shengehandler.ashx?state=m&QuestionId="+wentis.getId()+"&Username="+userinfo.getUserName()+"&Id="+tous.get(position).getId()+"&Indexs="+tous.get(position).getIndexs();
									DataUtil dat=new DataUtil();
									dat.getRspGet(ul, new DataUtil.HttpCallBack() {
										@Override
										public void getHttpCallBack(String result) {
											// The fragment may have been detached while the
											// request ran. Without an activity, the message and
											// the navigation are skipped.
											if(getActivity()==null) return;
											if(result.equals("Success")){
												Common.showMessage(getActivity(), "投票成功");
												Intent intent=new Intent(getActivity(),Vote_d_Activity.class);
												intent.putExtra("user", userinfo);
												intent.putExtra("vote", wentis);
												startActivity(intent);
												// Finishing replaces this screen with the result
												// screen just started.
												getActivity().finish();
											}else {
												Common.showMessage(getActivity(), "投票失败");
											}
										}
									});
								}else {
									Common.showMessage(getActivity(), "投票失败");
								}
								
							}
						});
					}
				});
			}
		});
		
	}
	//投票选项列表
	class MyAdapter extends BaseAdapter {

		private List<Vote_d_Activity.Tou> tou;
		private Context context;

		public MyAdapter(List<Vote_d_Activity.Tou> tou, Context context) {
			super();
			this.tou = tou;
			this.context = context;
		}

		@Override
		public int getCount() {
			return tou.size();
		}

		@Override
		public Object getItem(int position) {
			return tou.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Nine colours cycle by position, so position 10 uses Colors[1].
			int Colors[]={Color.parseColor("#D95B96"),Color.parseColor("#99CC00"),Color.parseColor("#AA66CC"),
					Color.parseColor("#D96E48"),Color.parseColor("#F2C879"),Color.parseColor("#7BCD90"),
					Color.parseColor("#D93D93"),Color.parseColor("#FFDEAA"),Color.parseColor("#8C5946")};
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vote_tou, null);
			}
			// Even rows are white and odd rows light gray.
			if (position % 2 == 0) {
				convertView
						.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				convertView
						.setBackgroundColor(Color.parseColor("#fafafa"));
			}
			TextView index=ViewHolder.get(convertView, R.id.vote_tou_index);
			TextView com=ViewHolder.get(convertView, R.id.vote_tou_content);
			TextView num=ViewHolder.get(convertView, R.id.vote_tou_number);
			CheckBox cbx=ViewHolder.get(convertView, R.id.vote_duo_check);
			// The row layout includes a checkbox, which is hidden because this screen is
			// single-choice.
			cbx.setVisibility(View.GONE);
			TextView img=ViewHolder.get(convertView, R.id.tou_img);
			// For positions below the array length, position % length equals position, so both
			// branches pick the same colour.
			if(position<Colors.length){
				img.setBackgroundColor(Colors[position]);
				num.setTextColor(Colors[position]);
			}else{
				img.setBackgroundColor(Colors[position%Colors.length]);
				num.setTextColor(Colors[position%Colors.length]);
			}
			com.setText(tou.get(position).getContents());
			index.setText(tou.get(position).getIndexs()+".");
			// Bar width example: a Number of "3" out of 12 on a 1080-pixel screen gives wid 300,
			// zhi 25, width 780 and a 195-pixel bar. If every count is 0, 0.0/0 is NaN and the int
			// cast gives 0.
			double wid=Double.parseDouble(tou.get(position).getNumber())*100;
			double zhi=wid/numbers;
			// A bar is never wider than the screen width minus 300 pixels.
			int width=sWidth-300;
			img.setWidth((int) ((zhi/100)*width));
			// The count label shares the bar's colour, set above.
			num.setText(tou.get(position).getNumber()+"人");
			return convertView;
		}

	}
}
