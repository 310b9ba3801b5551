/*
 * Shows a paged list of download records for the year and month passed in the launching intent,
 * with a popup that filters them by subject. Each fetch builds a query URL and runs it through
 * DataUtil.getRspGet, whose callback parses the JSON reply with Gson and posts the rows to
 * mUIHandler. The handler's message code picks initial load, refresh, next page or subject change.
 * After setup, xiazais, index and the adapter change only inside the handler, while the fetch
 * methods read xueke, year, mouth and index to build their URLs. initView must run after userinfo,
 * year and mouth are set, because it ends with the first fetch.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.PullRefresh.PullDownView;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.util.LinkedList;
import java.util.List;

public class S_XiazaiDActivity extends Activity implements PullDownView.OnPullDownListener {
	/**
	 * Stays visible until the first initial load returns at least one row; refreshes, more-loads
	 * and subject changes never touch it.
	 */
	@ViewInject(R.id.loading)
	private LinearLayout loading;// 加载..
	private Context context;
	private Bundle bundle;
	private int year;
	private int mouth;
	private PullDownView mPullDownView;
	private ListView mListView;
	private Handler mUIHandler;
	/**
	 * Message codes for mUIHandler; subject-change results use the literal 4 rather than a named
	 * constant.
	 */
	private static final int WHAT_DID_LOAD_DATA = 0;	
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Next page to request in onMore; page 1 is always fetched by loadDate, loadDate2 and
	 * onRefresh, so paging starts at 2, rises only after a more-load arrives, and goes back to 2
	 * when a refresh or a subject change brings page 1 again.
	 */
	private int index = 2;
	/**
	 * Rows shown by the list; the adapter holds this same list object, and case 4 of the handler
	 * replaces both together so they keep pointing at one list.
	 */
	private LinkedList<Xiazai> xiazais = new LinkedList<Xiazai>();
	private Button button;
	private PopupWindow popupwindow;
	private MyAdapter adapter;
	private UserInfo userinfo;
	/**
	 * Subject filter sent as the xueke query value: 0 until a popup choice sets 1 to 9, and from
	 * then on every fetch, including refreshes and more-loads, uses the chosen value.
	 */
	private int xueke = 0;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before any fetch; each URL takes the parent id when it is nonzero, otherwise the
		// user's own id.
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		setContentView(R.layout.s_xiazai_detailed);
		ViewUtils.inject(this);
		context = this;
		bundle = getIntent().getBundleExtra("bundle");
		// The bundle must carry "year" and "mouth" as decimal strings; a missing or non-numeric
		// value makes parseInt throw before the view is built.
		year = Integer.parseInt(bundle.getString("year"));
		Log.v("year", "year"+year);
		mouth = Integer.parseInt(bundle.getString("mouth"));
		initView();
	}

	public void initView() {
		mPullDownView = (PullDownView) findViewById(R.id.lv_list);
		mPullDownView.setOnPullDownListener(this);
		// 获得数据的ListView对象
		mListView = mPullDownView.getListView();
		adapter = new MyAdapter(xiazais, context);
		mListView.setAdapter(adapter);
		// 开启自动加载更多
		mPullDownView.enableAutoFetchMore(true, 1);
		
		button = (Button) findViewById(R.id.s_xiazai_date);
		button.setText("所有科目");
		// Toggles the popup: a showing popup is dismissed, otherwise a new one is built on every
		// open and shown 5 pixels below the button.
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupwindow != null && popupwindow.isShowing()) {
					popupwindow.dismiss();
				} else {
					initmPopupWindowView();
					popupwindow.showAsDropDown(v, 0, 5);
				}
			}
		});
		
		// 初始化 UI Handler
		mUIHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler was built without a Looper argument on the thread running onCreate,
				// so every list and adapter change happens on that thread rather than in the HTTP
				// callbacks.
				switch (msg.what) {
				case WHAT_DID_LOAD_DATA:
					// Rows are appended, not replaced; a null or empty result leaves the list and
					// the loading view as they were, but notifyDidLoad still runs.
					if (msg.obj != null) {
						@SuppressWarnings("unchecked")
						List<Xiazai> strings = (List<Xiazai>) msg.obj;
						if(!strings.isEmpty()){
							xiazais.addAll(strings);
							loading.setVisibility(View.GONE);
							adapter.notifyDataSetChanged();
						}
					}
					mPullDownView.notifyDidLoad();
					break;
				// A non-empty first page replaces the rows, and paging starts again after it;
				// notifyDidRefresh ends the pull whatever the result.
				case WHAT_DID_REFRESH:
					if (msg.obj != null) {
						LinkedList<Xiazai> strings = (LinkedList<Xiazai>) msg.obj;
						if (!strings.isEmpty()) {
							xiazais.clear();
							xiazais.addAll(strings);
							index = 2;
							adapter.notifyDataSetChanged();
						}
					}
					mPullDownView.notifyDidRefresh();
					break;
				// An empty body parses to null and adds no rows; index advances only after a
				// reply has arrived.
				case WHAT_DID_MORE:
					// Rows of the new page go after the current last row.
					List<Xiazai> comms = (List<Xiazai>) msg.obj;
					for (int i = 0; comms != null && i < comms.size(); i++) {
						xiazais.addLast(comms.get(i));
					}
					adapter.notifyDataSetChanged();
					// Example: with index 2, onMore asks for page=2; once that reply is handled
					// here, index becomes 3 for the next pull.
					index++;
					mPullDownView.notifyDidMore();
					break;
				// Subject change: swaps in a new adapter over the returned list, which becomes
				// xiazais, so later refreshes and more-loads update the rows shown, and paging
				// starts again. An empty result keeps the old adapter and rows.
				case 4:
					if (msg.obj != null) {
						LinkedList<Xiazai> strings = (LinkedList<Xiazai>) msg.obj;
						if (!strings.isEmpty()) {
							xiazais = strings;
							index = 2;
							adapter = new MyAdapter(strings, context);
							mListView.setAdapter(adapter);
							mPullDownView.enableAutoFetchMore(true, 1);
						}
					}
					break;
				}
			}
		};

		loadDate();
	}
	/**
	 * 数据加载
	 */
	public void loadDate() {

		Log.v(year + "", mouth + "");
		String url = "";
		// Builds the page-1 URL; for example, with parent id 0 and user id 7 the query carries
		// UserId=7, and with parent id 5 it carries UserId=5, alongside the current xueke, year
		// and month.
		if (userinfo.getUser_ParentId() == 0) {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+userinfo.getUserID()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		} else {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+ userinfo.getUser_ParentId()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		}

		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				// A reply equal to "没有结果" means no records: nothing is posted to the handler, and
				// a 无记录 message is shown instead.
				if (!str.equals("没有结果")) {
					
					Gson gson = new Gson();
					// Parses into a generic List; the handler only calls addAll on it, so the
					// concrete list type does not matter here.
					List<Xiazai> xiazai = gson.fromJson(str,
							new TypeToken<List<Xiazai>>() {
							}.getType());
					Message msg = mUIHandler
							.obtainMessage(WHAT_DID_LOAD_DATA);
					msg.obj = xiazai;
					msg.sendToTarget();
				} else {
					Common.showMessage(context, "无记录");
				}
			}
		});
	}
	/**
	 * 数据加载
	 */
	public void loadDate2() {
		// Same page-1 query as loadDate, sent after a subject choice so that xueke already holds
		// the new value, but answered with code 4.
		String url = "";
		if (userinfo.getUser_ParentId() == 0) {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+userinfo.getUserID()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		} else {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+ userinfo.getUser_ParentId()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		}

		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				if (!str.equals("没有结果")) {
					
					Gson gson = new Gson();
					// Parsed as a LinkedList because case 4 adopts this object as xiazais, a
					// LinkedList field, instead of copying it.
					LinkedList<Xiazai> xiazai = gson.fromJson(str,
							new TypeToken<LinkedList<Xiazai>>() {
							}.getType());
					Message msg = mUIHandler
							.obtainMessage(4);
					msg.obj = xiazai;
					msg.sendToTarget();
				} else {
					Common.showMessage(context, "无记录");
				}
			}
		});
	}

	/**
	 * Called by PullDownView on a pull-down; it refetches page 1 with the current filter and hands
	 * the result to WHAT_DID_REFRESH.
	 */
	@Override
	public void onRefresh() {

		String url = "";
		if (userinfo.getUser_ParentId() == 0) {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+userinfo.getUserID()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		} else {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+ userinfo.getUser_ParentId()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page=1";
		}

		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				if (!str.equals("没有结果")) {
					
					Gson gson = new Gson();
					LinkedList<Xiazai> xiazai = gson.fromJson(str,
							new TypeToken<LinkedList<Xiazai>>() {
							}.getType());
					Message msg = mUIHandler
							.obtainMessage(WHAT_DID_REFRESH);
					msg.obj = xiazai;
					msg.sendToTarget();
				} else {
					// With no message to send, the pull is ended here so the list does not stay in
					// its refreshing state.
					mPullDownView.notifyDidRefresh();
					Common.showMessage(context, "无记录");
				}
			}
		});
	}

	/**
	 * Called by PullDownView when more rows are wanted; it requests the page number held in index,
	 * which the handler advances after the reply.
	 */
	@Override
	public void onMore() {

		String url = "";
		if (userinfo.getUser_ParentId() == 0) {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+userinfo.getUserID()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page="+index;
		} else {
			 url = "http://api.example/Mobile/ashx/RSVSHandler.ashx?xytid=12&UserId="
					+ userinfo.getUser_ParentId()+"&xueke="+xueke+"&year="+year+"&month="+mouth+"&page="+index;
		}
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String str) {
				if (!str.equals("没有结果")) {
					
					Gson gson = new Gson();
					LinkedList<Xiazai> xiazai = gson.fromJson(str,
							new TypeToken<LinkedList<Xiazai>>() {
							}.getType());
					Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
					msg.obj = xiazai;
					msg.sendToTarget();
				} else {
					// No message is sent on an empty page, so the list leaves its loading state here.
					mPullDownView.notifyDidMore();
					Common.showMessage(context, "无记录");
				}
			}
		});

	}
	/**
	 * 弹出框内容
	 */
	public void initmPopupWindowView() {
		
		// 获取自定义布局文件s_date.xml的视图
		View customView = LayoutInflater.from(context).inflate(R.layout.s_date,
				null, false);
		// 创建PopupWindow实例,200,730分别是宽度和高度
		popupwindow = new PopupWindow(customView, 200, 730);
		// 设置动画效果
		popupwindow.setAnimationStyle(R.style.AnimationFade);
		
		// A touch on the popup's own view dismisses it and clears the field, so the next button
		// click builds a fresh popup; returning false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindow != null && popupwindow.isShowing()) 
				{
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});// 自定义view添加触摸事件
		TextView btton0  =(TextView)customView.findViewById(R.id.button0);
		TextView btton1  =(TextView)customView.findViewById(R.id.button1);
		TextView btton2  =(TextView)customView.findViewById(R.id.button2);
		TextView btton3  =(TextView)customView.findViewById(R.id.button3);
		TextView btton4  =(TextView)customView.findViewById(R.id.button4);
		TextView btton5  =(TextView)customView.findViewById(R.id.button5);
		TextView btton6  =(TextView)customView.findViewById(R.id.button6);
		TextView btton7  =(TextView)customView.findViewById(R.id.button7);
		TextView btton8  =(TextView)customView.findViewById(R.id.button8);
		
		// These labels are copied onto the main button when chosen, so the button shows the active
		// subject.
		btton0.setText("语文");
		btton1.setText("数学");
		btton2.setText("历史");
		btton3.setText("生物");
		btton4.setText("英语");
		btton5.setText("地理");
		btton6.setText("政治");
		btton7.setText("化学");
		btton8.setText("物理");
		
		
		
		// Each choice sets xueke to its button number plus one (button0 gives 1, button8 gives 9),
		// fetches page 1 for it and then dismisses the popup; for example, button3, labelled 生物,
		// sends xueke=4.
		btton0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton0.getText());
				xueke = 1;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton1.getText());
				xueke = 2;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton2.getText());
				xueke = 3;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton3.getText());
				xueke = 4;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton4.getText());
				xueke = 5;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton5.getText());
				xueke = 6;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton6.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton6.getText());
				xueke = 7;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton7.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton7.getText());
				xueke = 8;
				loadDate2();
				popupwindow.dismiss();
			}
		});
		btton8.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				button.setText(btton8.getText());
				xueke = 9;
				loadDate2();
				popupwindow.dismiss();
			}
		});
	}

	/**
	 * Reads rows from the list given at construction, never from the activity field, which is why
	 * case 4 builds a new adapter when it swaps in a new list; item ids are just the positions.
	 */
	class MyAdapter extends BaseAdapter {
		private LinkedList<Xiazai> xiazais;
		private Context context;

		public MyAdapter(LinkedList<Xiazai> xiazais, Context context) {
			this.xiazais = xiazais;
			this.context = context;
		}

		@Override
		public int getCount() {
			return xiazais.size();
		}

		@Override
		public Object getItem(int position) {
			return xiazais.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Inflates a row only when the list offers no recycled view; otherwise the recycled
			// row's text views are rewritten for this position.
			if (convertView == null) {

				getLayoutInflater();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.s_xiazai_detailed_list, null);
			}
			
			TextView time = ViewHolder.get(convertView,
					R.id.txt_date_time);
			TextView type = ViewHolder.get(convertView,
					R.id.txt_date_type);
			TextView content = ViewHolder.get(convertView,
					R.id.txt_date_content);
			TextView name = ViewHolder.get(convertView,
					R.id.txt_date_name);
			
			
			name.setText("下载人："+xiazais.get(position).getUserName());
			// The record's Data field fills the time view.
			time.setText(xiazais.get(position).getData());
			type.setText("下载类型："+xiazais.get(position).getType());
			content.setText("下载内容：" + xiazais.get(position).getTitle());

			
			return convertView;
		}
	}

	/**
	 * One download record; the capitalised field names are the JSON keys Gson matches by default
	 * when it fills these objects.
	 */
	class Xiazai {
		private int ID;
		private String Data;
		private String Title;
		private String Type;
		private String UserName;
		
		
		public int getID() {
			return ID;
		}

		public void setID(int iD) {
			ID = iD;
		}

		public String getData() {
			return Data;
		}

		public void setData(String data) {
			Data = data;
		}

		public String getTitle() {
			return Title;
		}

		public void setTitle(String title) {
			Title = title;
		}

		public String getType() {
			return Type;
		}

		public void setType(String type) {
			Type = type;
		}

		public String getUserName() {
			return UserName;
		}

		public void setUserName(String userName) {
			UserName = userName;
		}

		public Xiazai(int iD, String data, String title, String type,String userName) {
			super();
			ID = iD;
			Data = data;
			Title = title;
			Type = type;
			UserName = userName;
		}

	}

}
