/*
 * Shows a bar graph of one month's download counts per subject for the user passed in the host
 * activity's intent, and lets the user switch to one of the nine preceding months from a popup.
 * onCreateView reads the user, then initView sets the date button to the current month, stores
 * that month in the shared bundle and calls Tongji. Tongji requests the counts over HTTP and
 * rebuilds the bars in its callback. Picking a month in the popup updates the date button, the
 * year and mouth fields and the bundle, then calls Tongji again. The detail button hands the user
 * and bundle to S_XiazaiDActivity, so it gets whichever month was chosen last.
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

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;
import com.dorraria.activity.S_XiazaiDActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.DataUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 查看用户下载资源量统计
 * 本月下载柱状图
 */
public class S_XiazaiFragment_Zhu extends Fragment implements View.OnClickListener {
	private Button btn2;
	private Button button;
	private BarGraph barGraph;
	private PopupWindow popupwindow;
	/**
	 * The month the graph currently shows, with mouth running from 1 to 12; the popup counts back
	 * from these values.
	 */
	private int year;
	private int mouth;
	private UserInfo userinfo;
	/**
	 * Holds "year" and "mouth" as unpadded decimal strings for the shown month. It is rewritten on
	 * start and on every popup pick, and handed to the detail activity.
	 */
	Bundle bundle = new Bundle();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.s_xiazai_fragment_zhu, container,
				false);
		// Tongji reads this user right away through initView, so the host activity's intent has to
		// carry a "user" extra before this fragment is created.
		userinfo = (UserInfo) getActivity().getIntent().getSerializableExtra(
				"user");
		initView2(view);
		initView(view);
		return view;
	}

	public void initView2(View view) {

	}

	public void initView(View view) {
		barGraph = (BarGraph) view.findViewById(R.id.bargraph);
		// 显示日期
		button = (Button) view.findViewById(R.id.s_xiazai_date);
		btn2 = (Button) view.findViewById(R.id.xiazai_dembtn);
		Date date = new Date();
		// "yyyy-MM" zero-pads the month. For March 2024 the label reads "2024-03", parseInt turns
		// "03" into 3, and the bundle stores "2024" and "3".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		button.setText(sdf.format(date));
		year = Integer.parseInt(sdf.format(date).split("-")[0]);
		mouth = Integer.parseInt(sdf.format(date).split("-")[1]);
		bundle.putString("year", String.valueOf(year));
		bundle.putString("mouth", String.valueOf(mouth));
		// Opens the detail screen with the user and the bundle as they stand at the moment of the
		// tap, so it follows the latest popup pick.
		btn2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						S_XiazaiDActivity.class);
				intent.putExtra("user", userinfo);
				intent.putExtra("bundle", bundle);
				startActivity(intent);

			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Acts as a toggle: a second tap on the date button closes the open popup.
				// Otherwise a fresh popup is built from the selected month.
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
					return;
				} else {
					initmPopupWindowView();
					// Anchors the new popup under the date button, shifted 5 pixels down.
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		// The first load passes the padded label, for example "2024-03", while popup picks later
		// pass unpadded text such as "2024-3", so both forms reach the request's month value.
		Tongji(sdf.format(date));
		barGraph.setOnBarClickedListener(new BarGraph.OnBarClickedListener() {
			@Override
			public void onClick(int index) {

			}
		});
	}

	/**
	 * Each call inflates a fresh layout and puts a new PopupWindow in the field, so entry texts
	 * are always worked out from the current year and mouth.
	 */
	public void initmPopupWindowView() {

		// 获取自定义布局文件的视图
		View customView = LayoutInflater.from(getActivity()).inflate(
				R.layout.s_date, null, false);
		// 创建PopupWindow实例,200,730分别是宽度和高度
		popupwindow = new PopupWindow(customView, 200, 730);
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		// A touch that reaches the popup's root view closes it and clears the field. The date
		// button's toggle checks for null first, so its next tap builds a new popup. Returning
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

		 
		// The nine entries are looked up by fixed ids, so the s_date layout must contain button0
		// through button8 as TextViews.
		final TextView btton0 = (TextView) customView.findViewById(R.id.button0);
		final TextView btton1 = (TextView) customView.findViewById(R.id.button1);
		final TextView btton2 = (TextView) customView.findViewById(R.id.button2);
		final TextView btton3 = (TextView) customView.findViewById(R.id.button3);
		final TextView btton4 = (TextView) customView.findViewById(R.id.button4);
		final TextView btton5 = (TextView) customView.findViewById(R.id.button5);
		final TextView btton6 = (TextView) customView.findViewById(R.id.button6);
		final TextView btton7 = (TextView) customView.findViewById(R.id.button7);
		final TextView btton8 = (TextView) customView.findViewById(R.id.button8);

		// Each block steps year/mouth back one month and labels the next entry, so
		// button0..button8 show the nine months before the current selection. Example: from
		// 2024-2, button0 is 2024-1, then button1 is 2023-12 and button2 is 2023-11. The
		// selection is kept and restored afterwards.
		int startYear = year;
		int startMouth = mouth;
		// The month steps back by one while that leaves it at 1 or more; otherwise it wraps to 12
		// and the year drops. From 1 the else branch runs, so 2024-1 becomes 2023-12.
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton0.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton0.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton1.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton1.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton2.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton2.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton3.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton3.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton4.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton4.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton5.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton5.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton6.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton6.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton7.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton7.setText(year + "-" + mouth);
		}
		if (mouth - 1 > 0) {
			mouth = mouth - 1;
			btton8.setText(year + "-" + mouth);
		} else {
			mouth = 12;
			year = year - 1;
			btton8.setText(year + "-" + mouth);
		}
		// Without this restore, year and mouth would be left nine months back, and the next popup
		// would start counting from there.
		year = startYear;
		mouth = startMouth;

		// Each entry writes its text to the date button, reloads the graph, then splits the text
		// on "-" back into year and mouth and stores them in the bundle before closing the popup.
		// For example, a tap on "2023-12" sets year 2023 and mouth 12 and puts "2023" and "12" in
		// the bundle.
		btton0.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton0.getText());
				Tongji(btton0.getText().toString().trim());
				year = Integer.parseInt(btton0.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton0.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();

			}
		});
		// Same steps as the first entry, applied to this entry's own text; the entries below
		// differ only in which TextView they read.
		btton1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton1.getText());
				Tongji(btton1.getText().toString().trim());
				year = Integer.parseInt(btton1.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton1.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton2.getText());
				Tongji(btton2.getText().toString().trim());
				year = Integer.parseInt(btton2.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton2.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton3.getText());
				Tongji(btton3.getText().toString().trim());
				year = Integer.parseInt(btton3.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton3.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton4.getText());
				Tongji(btton4.getText().toString().trim());
				year = Integer.parseInt(btton4.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton4.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton5.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton5.getText());
				Tongji(btton5.getText().toString().trim());
				year = Integer.parseInt(btton5.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton5.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton6.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton6.getText());
				Tongji(btton6.getText().toString().trim());
				year = Integer.parseInt(btton6.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton6.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton7.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton7.getText());
				Tongji(btton7.getText().toString().trim());
				year = Integer.parseInt(btton7.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton7.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
		btton8.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				button.setText(btton8.getText());
				Tongji(btton8.getText().toString().trim());
				year = Integer.parseInt(btton8.getText().toString().trim()
						.split("-")[0]);
				mouth = Integer.parseInt(btton8.getText().toString().trim()
						.split("-")[1]);
				bundle.putString("year", String.valueOf(year));
				bundle.putString("mouth", String.valueOf(mouth));
				popupwindow.dismiss();
			}
		});
	}

	@Override
	public void onClick(View arg0) {

	}
	
	/**
	 * Fetches per-subject download counts for the month "ym" ("yyyy-MM" or "yyyy-M") and redraws
	 * the bar graph. A top-level user (User_ParentId == 0) is queried by its own UserID, any other
	 * user by its parent's id. If the reply is "没有结果" the graph is left without bars.
	 */
	public void Tongji(String ym) {
		// Declared final so the anonymous callback below can fill it. An empty list is what clears
		// the graph.
		final ArrayList<Bar> points = new ArrayList<Bar>();

		String url = "";
		// ym must contain a "-"; split then gives the year at index 0 and the month at index 1,
		// and text without a "-" makes index 1 throw.
		if (userinfo.getUser_ParentId() == 0) {
			url = "http://xyt.example/Mobile/ashx/RSVSHandler.ashx?xytid=13&year="
					+ ym.split("-")[0]
					+ "&month="
					+ ym.split("-")[1]
					+ "&uid=" + userinfo.getUserID();
		} else {
			url = "http://xyt.example/Mobile/ashx/RSVSHandler.ashx?xytid=13&year="
					+ ym.split("-")[0]
					+ "&month="
					+ ym.split("-")[1]
					+ "&uid=" + userinfo.getUser_ParentId();
		}
		// The callback gets the reply body as a string and does all of the parsing and redrawing
		// itself, so nothing after this call can rely on the new bars.
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String value) {
				if (!value.equals("没有结果")) {
					Gson gson = new Gson();
					// Gson maps each JSON object onto a CountSub by matching keys to its field
					// names, which is why those fields start with capitals.
					List<CountSub> countsubs = gson.fromJson(value,
							new TypeToken<List<CountSub>>() {
							}.getType());
					Bar bar = new Bar();
					bar.setColor(Color.parseColor("#99CC00"));
					bar.setName("语文");
					// The reply must hold at least nine entries, or get throws. Bars 1 to 3 take
					// entries 0 to 2, and bars 4 to 9 take entries 7, 8, 6, 5, 4 and 3 in that
					// order, so the reply's order decides which name each count appears under.
					bar.setValue(countsubs.get(0).getDownloads());
					bar.setValueString("" + countsubs.get(0).getDownloads());

					Bar bar2 = new Bar();
					bar2.setColor(Color.parseColor("#AA66CC"));
					bar2.setName("数学");
					bar2.setValue(countsubs.get(1).getDownloads());
					bar2.setValueString("" + countsubs.get(1).getDownloads());

					Bar bar3 = new Bar();
					bar3.setColor(Color.parseColor("#D93D93"));
					bar3.setName("英语");
					bar3.setValue(countsubs.get(2).getDownloads());
					bar3.setValueString("" + countsubs.get(2).getDownloads());

					Bar bar4 = new Bar();
					bar4.setColor(Color.parseColor("#D95B96"));
					bar4.setName("历史");
					bar4.setValue(countsubs.get(7).getDownloads());
					bar4.setValueString("" + countsubs.get(7).getDownloads());

					Bar bar5 = new Bar();
					bar5.setColor(Color.parseColor("#D96E48"));
					bar5.setName("政治");
					bar5.setValue(countsubs.get(8).getDownloads());
					bar5.setValueString("" + countsubs.get(8).getDownloads());

					Bar bar6 = new Bar();
					bar6.setColor(Color.parseColor("#F2C879"));
					bar6.setName("地理");
					bar6.setValue(countsubs.get(6).getDownloads());
					bar6.setValueString("" + countsubs.get(6).getDownloads());

					Bar bar7 = new Bar();
					bar7.setColor(Color.parseColor("#7BCD90"));
					bar7.setName("生物");
					bar7.setValue(countsubs.get(5).getDownloads());
					bar7.setValueString("" + countsubs.get(5).getDownloads());

					Bar bar8 = new Bar();
					bar8.setColor(Color.parseColor("#FFDEAA"));
					bar8.setName("化学");
					bar8.setValue(countsubs.get(4).getDownloads());
					bar8.setValueString("" + countsubs.get(4).getDownloads());

					Bar bar9 = new Bar();
					bar9.setColor(Color.parseColor("#8C5946"));
					bar9.setName("物理");
					bar9.setValue(countsubs.get(3).getDownloads());
					bar9.setValueString("" + countsubs.get(3).getDownloads());

					// The order of adding fixes the left-to-right order of the bars on the graph.
					points.add(bar);
					points.add(bar2);
					points.add(bar3);
					points.add(bar4);
					points.add(bar5);
					points.add(bar6);
					points.add(bar7);
					points.add(bar8);
					points.add(bar9);
				}
				// setBars replaces the previous bars. After an empty reply, this removes whatever
				// an earlier month had drawn.
				barGraph.setBars(points);
			}
		});
	}

	/**
	 * One element of the JSON array from the download request. Only Downloads is read for the
	 * graph; Subject, AllDownloads and DownloadRatio are filled in but not shown here.
	 */
	public class CountSub {
		private String Subject;
		private int Downloads;
		private int AllDownloads;
		private String DownloadRatio;

		// 学科
		public String getSubject() {
			return Subject;
		}

		public void setSubject(String subject) {
			this.Subject = subject;
		}

		// 学科下载量
		public int getDownloads() {
			return Downloads;
		}

		public void setDownloads(int downloads) {
			this.Downloads = downloads;
		}

		// 总下载量
		public int getAllDownloads() {
			return AllDownloads;
		}

		public void setAllDownloads(int allDownloads) {
			this.AllDownloads = allDownloads;
		}

		// 下载比率
		public String getDownloadRatio() {
			return DownloadRatio;
		}

		public void setDownloadRatio(String downloadRatio) {
			this.DownloadRatio = downloadRatio;
		}

		public CountSub(String subject, int downloads, int allDownloads,
				String downloadRatio) {
			Subject = subject;
			Downloads = downloads;
			AllDownloads = allDownloads;
			DownloadRatio = downloadRatio;
		}
	}

}
