/*
 * Shows a pie chart of one month's download counts, one slice per subject, with a date button for
 * choosing which month to show. On creation the fragment takes the user from the host activity's
 * intent, shows the current month, and asks the stats handler for that month. The date button
 * opens a popup listing the nine months before the month selected now. Picking one relabels the
 * button, reloads the chart and stores the month in a bundle. A second button passes that bundle
 * and the user on to S_XiazaiDActivity.
 */
package com.dorraria.activity.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.dorraria.activity.S_XiazaiDActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.DataUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class S_XiazaiFragment_Bing extends Fragment {
	private Button button;
	private PopupWindow popupwindow;
	/**
	 * The selected year and month (1–12) as numbers. The popup builder steps back from them, and
	 * each popup pick overwrites them.
	 */
	private int year, mouth;
	/**
	 * Holds "year" and "mouth" as strings for S_XiazaiDActivity. The values are rewritten on every
	 * pick, so the detail screen opens on the month chosen last.
	 */
	Bundle bundle = new Bundle();
	private PieGraph pg;
	
	private UserInfo userinfo;
	
	private Button btn2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.s_xiazai_fragment_bing, container,
				false);
		// Tongji reads from userinfo, so the host activity's intent must carry a "user" extra
		// before the first chart request.
		userinfo = (UserInfo) getActivity().getIntent().getSerializableExtra("user");
		InitView(view);
		return view;
	}

	public void InitView(View view) {
		pg =(PieGraph)  view.findViewById(R.id.piegraph);
		button = (Button) view.findViewById(R.id.s_xiazai_date);
		btn2 = (Button) view.findViewById(R.id.xiazai_dembtn);
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		button.setText(sdf.format(date));
		 // Parsing the "yyyy-MM" text turns a padded month such as "03" into 3. The label on the
		 // button and the first request still use the padded text.
		 year = Integer.parseInt(sdf.format(date).split("-")[0]);
		 mouth = Integer.parseInt(sdf.format(date).split("-")[1]);
		bundle.putString("year", String.valueOf(year));
		bundle.putString("mouth", String.valueOf(mouth));
		btn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), S_XiazaiDActivity.class);
				intent.putExtra("user", userinfo);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The popup is built anew on each opening, so its nine labels always count back
				// from the month selected at that moment. A popup closed by a pick keeps its
				// reference but is no longer showing, so the next tap rebuilds it.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		// The first load sends the zero-padded month, for example month=03. Later popup picks send
		// it unpadded, for example month=3.
		Tongji(sdf.format(date));
		pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
			@Override
			public void onClick(int index) {
	
			}
		});
	}

	public void initmPopupWindowView() {
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.s_date, null, false);

		// The popup has a fixed size of 200 by 730 pixels.
		popupwindow = new PopupWindow(customView, 200, 730);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// A touch reaching the popup's root view closes it and clears the reference. Returning
		// false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;

			}
		});
		final TextView btton0 = (TextView) customView
				.findViewById(R.id.button0);
		final TextView btton1 = (TextView) customView
				.findViewById(R.id.button1);
		final TextView btton2 = (TextView) customView
				.findViewById(R.id.button2);
		final TextView btton3 = (TextView) customView
				.findViewById(R.id.button3);
		final TextView btton4 = (TextView) customView
				.findViewById(R.id.button4);
		final TextView btton5 = (TextView) customView
				.findViewById(R.id.button5);
		final TextView btton6 = (TextView) customView
				.findViewById(R.id.button6);
		final TextView btton7 = (TextView) customView
				.findViewById(R.id.button7);

		final TextView btton8 = (TextView) customView
				.findViewById(R.id.button8);
		// 记住当前选中的年月，列出之前的九个月后再恢复
		int startYear = year;
		// The loop below changes the year and mouth fields while it builds labels, so the
		// selection is saved first and restored after.
		int startMouth = mouth;
		// Each step moves back one month and wraps from 1 to 12 of the year before. Starting at
		// year N, month 3 gives labels N-2 and N-1, then (N-1)-12 down to (N-1)-6. Month numbers
		// are not zero-padded.
		if(mouth-1>0){
			mouth--;
			btton0.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton0.setText(year+"-"+ mouth);
		}
		if(mouth-1>0){
			mouth--;
			btton1.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton1.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton2.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton2.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton3.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton3.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton4.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton4.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton5.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton5.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton6.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton6.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton7.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton7.setText(year+"-"+ mouth);
		}if(mouth-1>0){
			mouth--;
			btton8.setText(year+"-"+ mouth);
		}else{
			mouth = 12;
			year = year -1;
			btton8.setText(year+"-"+ mouth);
		}
		// Restoring the fields undoes the stepping. A popup that is opened and closed without a
		// pick leaves the selection unchanged.
		year = startYear;
		mouth = startMouth;
		
		// All nine item handlers follow the same pattern. Each copies its label to the date button
		// and reloads the chart for that month. It then parses the label back into year and mouth,
		// updates the bundle and closes the popup.
		btton0.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton0.getText());
				Tongji(btton0.getText().toString().trim());
				// The label always has the form year-month, written by the stepping code above, so
				// splitting on "-" gives exactly two numeric parts.
				year = Integer.parseInt(btton0.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton0.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});

		btton1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton1.getText());
				Tongji(btton1.getText().toString().trim());
				year = Integer.parseInt(btton1.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton1.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});

		btton2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton2.getText());
				Tongji(btton2.getText().toString().trim());
				year = Integer.parseInt(btton2.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton2.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});

		btton3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton3.getText());
				Tongji(btton3.getText().toString().trim());
				year = Integer.parseInt(btton3.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton3.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});
		btton4.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton4.getText());
				Tongji(btton4.getText().toString().trim());
				year = Integer.parseInt(btton4.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton4.getText().toString().trim().split("-")[1]);
			
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});
		btton5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton5.getText());
				Tongji(btton5.getText().toString().trim());
				year = Integer.parseInt(btton5.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton5.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});

		btton6.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton6.getText());
				Tongji(btton6.getText().toString().trim());
				year = Integer.parseInt(btton6.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton6.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});

		btton7.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton7.getText());
				Tongji(btton7.getText().toString().trim());
				year = Integer.parseInt(btton7.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton7.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});

		btton8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				button.setText(btton8.getText());
				Tongji(btton8.getText().toString().trim());
				year = Integer.parseInt(btton8.getText().toString().trim().split("-")[0]);
				mouth = Integer.parseInt(btton8.getText().toString().trim().split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});

	}

	// 按科目统计当月下载量并画成饼图
	public void Tongji(final String date) {
		String url = "";
		// A parent id of 0 means the request uses the user's own id. Any other value means the
		// statistics are fetched for the parent id.
		if (userinfo.getUser_ParentId() == 0) {
			
			url = "http://stats-server.example/Mobile/ashx/RSVSHandler.ashx?xytid=13&year="+date.split("-")[0]+"&month="+date.split("-")[1]+"&uid="+userinfo.getUserID(); 
		} else {
			
			url = "http://stats-server.example/Mobile/ashx/RSVSHandler.ashx?xytid=13&year="+date.split("-")[0]+"&month="+date.split("-")[1]+"&uid="+userinfo.getUser_ParentId();
		}

		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String result) {
				// Old slices are cleared before anything else. Picking another month then replaces
				// the chart instead of adding to it, and a "no result" reply leaves it blank.
				pg.removeSlices();
				// The server returns the literal text "没有结果" when there is no data. In that case
				// the chart stays empty.
				if (!result.equals("没有结果")) {
					Gson gson = new Gson();
					// The reply is parsed as a JSON array of CountSub. The slices below read
					// positions 0 to 8 by index, so the array needs at least nine entries.
					List<S_XiazaiFragment_Zhu.CountSub> countsubs = gson.fromJson(result,
							new TypeToken<List<S_XiazaiFragment_Zhu.CountSub>>() {}
									.getType());
					// Each slice gets a fixed colour, a subject title and that entry's download
					// count. The first three slices take entries 0, 1 and 2 in order.
					PieSlice slice = new PieSlice();
					slice.setColor(Color.parseColor("#99CC00"));
					slice.setValue(countsubs.get(0).getDownloads());
					slice.setTitle("语文");
					pg.addSlice(slice);
					PieSlice slice2 = new PieSlice();
					slice2.setColor(Color.parseColor("#AA66CC"));
					slice2.setValue(countsubs.get(1).getDownloads());
					slice2.setTitle("数学");
					pg.addSlice(slice2);
					PieSlice slice3 = new PieSlice();
					slice3.setColor(Color.parseColor("#D93D93"));
					slice3.setTitle("英语");
					slice3.setValue(countsubs.get(2).getDownloads());
					pg.addSlice(slice3);
					// From here on, slices are added in a different order from the list: entries
					// 7, 8, 6, 5, 4 and finally 3. The pie's slice order is therefore not the
					// server's order.
					PieSlice slice7 = new PieSlice();
					slice7.setColor(Color.parseColor("#D95B96"));
					slice7.setTitle("历史");
					slice7.setValue(countsubs.get(7).getDownloads());
					pg.addSlice(slice7);
					PieSlice slice8 = new PieSlice();
					slice8.setColor(Color.parseColor("#D96E48"));
					slice8.setTitle("政治");
					slice8.setValue(countsubs.get(8).getDownloads());
					pg.addSlice(slice8);
					PieSlice slice6 = new PieSlice();
					slice6.setColor(Color.parseColor("#F2C879"));
					slice6.setTitle("地理");
					slice6.setValue(countsubs.get(6).getDownloads());
					pg.addSlice(slice6);
					PieSlice slice5 = new PieSlice();
					slice5.setColor(Color.parseColor("#7BCD90"));
					slice5.setTitle("生物");
					slice5.setValue(countsubs.get(5).getDownloads());
					pg.addSlice(slice5);
					PieSlice slice4 = new PieSlice();
					slice4.setColor(Color.parseColor("#FFDEAA"));
					slice4.setTitle("化学");
					slice4.setValue(countsubs.get(4).getDownloads());
					pg.addSlice(slice4);
					PieSlice slice11 = new PieSlice();
					slice11.setColor(Color.parseColor("#8C5946"));
					slice11.setTitle("物理");
					slice11.setValue(countsubs.get(3).getDownloads());
					// The last slice reads entry 3, so every position from 0 to 8 is drawn exactly
					// once. That gives nine slices in total.
					pg.addSlice(slice11);

				}

			}
		});
	}

}
