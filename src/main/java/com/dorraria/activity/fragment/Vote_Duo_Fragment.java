/*
 * Shows the options of one multiple-choice vote, lets the user tick any number of them, and
 * submits the ticked ones. initView reads the user and the vote from the hosting activity's
 * intent, then fetches the option list; its callback sums the vote counts and builds MyAdapter
 * over the Selected map. The fragment and the adapter share that map, and the submit thread later
 * reads it. The button first asks the server whether this user may still vote, then saves each
 * ticked option on a background thread and posts the tallies to handler, which opens the results
 * screen if at least one save succeeded.
 */
package com.dorraria.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.Vote_Activity;
import com.dorraria.activity.Vote_d_Activity;
import com.dorraria.entity.UserInfo;
import com.dorraria.network.VoteDao;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ScreenUtils;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotec.dorraria.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Vote_Duo_Fragment extends Fragment {
	/**
	 * Option id to ticked state; the load callback seeds every option with false, checkbox changes
	 * write to it, and addTou reads it.
	 */
	private Map<Integer, Boolean> Selected = new HashMap<Integer, Boolean>();
	private MyAdapter adapter;
	/**
	 * Total votes over all options, used as the denominator for each bar's share.
	 */
	private int numbers;
	private Button vote_duo_btn;
	private int sWidth;
	private List<Vote_d_Activity.Tou> tous;
	private Vote_Activity.Vote_Wenti wentis;
	private UserInfo userinfo;
	private ListView listview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.vote_duo_fragment, container,
				false);
		initView(view);
		return view;
	}

	public void initView(View v) {
		sWidth = ScreenUtils.getScreenWidth(getActivity());
		userinfo = (UserInfo) getActivity().getIntent()
				.getSerializableExtra("user");
		wentis = (Vote_Activity.Vote_Wenti) getActivity().getIntent().getSerializableExtra(
				"vote");
		listview = (ListView) v.findViewById(R.id.list_tou);
		vote_duo_btn=(Button) v.findViewById(R.id.vote_duo_btn);
		ListViewUtil.setListViewHeightBasedOnChildren(listview);
		// The state=g request returns the options of this question as JSON; nothing is bound until
		// this callback has run.
		new DataUtil()
				.getRspGet(
						"http://xyt.campusapp.example/mobile/ashx/shengehandler.ashx?state=g&Questionid="
								+ wentis.getId(), new DataUtil.HttpCallBack() {

							@Override
							public void getHttpCallBack(String result) {
								Gson gson = new Gson();
								tous = gson.fromJson(
										result,
										new TypeToken<List<Vote_d_Activity.Tou>>() {
										}.getType());
								// A count string that is not an integer makes parseInt throw here.
								for (int i = 0; i < tous.size(); i++) {
									numbers = numbers
											+ Integer.parseInt(tous.get(i)
													.getNumber());
									Selected.put(tous.get(i).getId(), false);
								}
								adapter = new MyAdapter(tous,getActivity(), Selected);
								listview.setAdapter(adapter);
							}
						});
		
		vote_duo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The state=l request decides whether this user may vote: "Fail" means already
				// voted, "success" starts saving, and any other reply is a failure.
				String url="http://xyt.campusapp.example/mobile/ashx/shengehandler.ashx?state=l&QuestionId="+wentis.getId()+"&Username="+userinfo.getUserName();
				new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
					
					@Override
					public void getHttpCallBack(String result) {
						if(result.equals("Fail")){
							Common.showMessage(getActivity(), "对不起，您已经参与过本次投票");
						}else if(result.equals("success")){
							addTou();
						}else{
							Common.showMessage(getActivity(), "投票失败");
						}
					}
				});
			}
			public void addTou(){
				new Thread(){
					public void run() {
						// Each ticked option is saved with its own blocking call, so this runs off
						// the calling thread and counts replies equal to "Success" against the
						// rest.
						int success=0,error=0;
						Set<Integer> sets=Selected.keySet();
						for(int optionId:sets){
							if(Selected.get(optionId)==true){
								Log.v("ket", " "+optionId);
								String result=VoteDao.SaveVote(wentis.getId(), userinfo.getUserName(), optionId, optionId);
								if("Success".equals(result)){
									success=success+1;
								}else{
									error=error+1;
								}
							}
						}
						// The tallies go back through handler as what=1 instead of touching views
						// from this thread.
						Map<String,Integer> map=new HashMap<String, Integer>();
						map.put("success", success);
						map.put("error", error);
						Message msg=new Message();
						msg.what=1;
						msg.obj=map;
						handler.sendMessage(msg);
					};
					
				}.start();
			}
		});
	}
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The activity check skips the message if the fragment has been detached while the
			// saves ran.
			if(msg.what==1&&getActivity()!=null){
				// Only zero successes counts as failure; if, say, 2 of 3 saves succeed, the
				// success path runs.
				if(((Map<String,Integer>) msg.obj).get("success")==0){
					Common.showMessage(getActivity(), "投票失败");
					return;
				}
				Common.showMessage(getActivity(), "投票成功");
				// Opens Vote_d_Activity with the same user and vote extras, then finishes this
				// activity so back does not return to the ballot.
				Intent intent = new Intent(getActivity(),
						Vote_d_Activity.class);
				intent.putExtra("user", userinfo);
				intent.putExtra("vote", wentis);
				startActivity(intent);
				getActivity().finish();
			}
		};
	};

	class MyAdapter extends BaseAdapter {
		private List<Vote_d_Activity.Tou> tou;
		private Context context;
		private Map<Integer, Boolean> selected;
		public MyAdapter(List<Vote_d_Activity.Tou> tou,Context context,Map<Integer, Boolean> map) {
			this.tou = tou;
			this.context = context;
			selected=map;
			// Rebinds the fragment's field to the passed map, so both point at the same instance.
			Selected=map;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			int[] Colors = { Color.parseColor("#D95B96"),
					Color.parseColor("#99CC00"), Color.parseColor("#AA66CC"),
					Color.parseColor("#D96E48"), Color.parseColor("#F2C879"),
					Color.parseColor("#7BCD90"), Color.parseColor("#D93D93"),
					Color.parseColor("#FFDEAA"), Color.parseColor("#8C5946") };
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.vote_tou, null);
			}
			// Even rows are white and odd rows near-white, giving striped rows.
			if (position % 2 == 0) {
				convertView.setBackgroundColor(Color.parseColor("#ffffff"));
			} else {
				convertView.setBackgroundColor(Color.parseColor("#fafafa"));
			}
			TextView vote_tou_index = ViewHolder.get(convertView,
					R.id.vote_tou_index);
			TextView vote_tou_content = ViewHolder.get(convertView,
					R.id.vote_tou_content);
			TextView vote_tou_number = ViewHolder.get(convertView,
					R.id.vote_tou_number);
			TextView tou_img = ViewHolder.get(convertView, R.id.tou_img);
			CheckBox vote_duo_check=ViewHolder.get(convertView, R.id.vote_duo_check);
			// The listener is cleared first because a recycled row still holds the listener for
			// its old position, and setChecked would otherwise write the restored state into that
			// option's entry.
			vote_duo_check.setOnCheckedChangeListener(null);
			// Unboxing needs an entry for this id, which the load callback puts for every option.
			vote_duo_check.setChecked(selected.get(tou.get(position).getId()));
			vote_duo_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						selected.put(tou.get(position).getId(), true);
					}else{
						selected.put(tou.get(position).getId(), false);
						Common.showMessage(context, "我取消了");
					}
				}
			});
			// Colours cycle through the nine entries; with 9 colours, position 10 uses index 1.
			if (position < Colors.length) {
				tou_img.setBackgroundColor(Colors[position]);
				vote_tou_number.setTextColor(Colors[position]);
			} else {
				tou_img.setBackgroundColor(Colors[position
						% Colors.length]);
				vote_tou_number.setTextColor(Colors[position
						% Colors.length]);
			}
			vote_duo_check.isSelected();
			vote_tou_content.setText(tou.get(position).getContents());
			vote_tou_index.setText(tou.get(position).getIndexs() + ".");
			// Example: an option with "3" votes out of numbers 12 gives 25.0, and on a 1080px
			// screen the bar is 0.25 * 780 = 195px wide.
			double percent = (Double.parseDouble(tou.get(position).getNumber()) * 100)
					/ numbers;
			// bar width is the vote share of the screen width minus 300px
			tou_img.setWidth((int) (percent / 100 * (sWidth - 300)));
			vote_tou_number
					.setText(tou.get(position).getNumber() + "人");
			return convertView;
		}

	}

}
