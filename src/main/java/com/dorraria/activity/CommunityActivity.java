/*
 * Shows the community post feed in a pull-to-refresh list that loads page 1 first and further
 * pages on demand. Each network callback only parses JSON with Gson and posts a Message to
 * mUIHandler. The handler changes mStrings, which is the list the adapter reads, and then tells
 * mPullDownView the load finished. Tapping a row fetches that post's details by the id shown in
 * the row and opens Commun_DetailedActivity with them. Pressing back twice within two seconds logs
 * out and closes the screen.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.dorraria.adapter.CommunityAdapter;
import com.dorraria.entity.Communitys;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.PullRefresh.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.LinkedList;
import java.util.List;

/**
 * @描述：社区
 */
public class CommunityActivity extends Activity implements
		AdapterView.OnItemClickListener, PullDownView.OnPullDownListener {
	private Context context;
	@ViewInject(R.id.community_menubtn)
	private ImageView mainbtn;// 菜单按钮
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	/** listview及其adapter和数据 */
	private PullDownView mPullDownView;
	private ListView mListView;
	private CommunityAdapter adapter;
	/**
	 * The same list object is passed to CommunityAdapter. The handler changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private LinkedList<Communitys> mStrings = new LinkedList<Communitys>();
	/** 消息类型：加载完成、刷新、加载更多 */
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Page 1 comes from loadData and onRefresh, so load-more starts at 2. The page number is only
	 * incremented when a WHAT_DID_MORE result arrives.
	 */
	private int index = 2;// 下一次加载更多的页码
	private long mkeyTime;
	private UserInfo userinfo;

	private Handler mUIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/** 获取服务器数据完毕 */
			case WHAT_DID_LOAD_DATA: {
				@SuppressWarnings("unchecked")
				List<Communitys> strings = (List<Communitys>) msg.obj;
				// Gson returns null for empty input, so a null or empty result leaves the list
				// unchanged. notifyDidLoad still runs so the pull view leaves its loading state.
				if (msg.obj != null) {
					if (!strings.isEmpty()) {
						mStrings.addAll(strings);
						loading.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidLoad();
				break;
			}
			/** 刷新 */
			case WHAT_DID_REFRESH: {
				@SuppressWarnings("unchecked")
				LinkedList<Communitys> strings = (LinkedList<Communitys>) msg.obj;
				if (msg.obj != null) {
					if (!strings.isEmpty()) {
						for (int i = 0; i < strings.size(); i++) {
							// The refresh overwrites in place instead of clearing. Example: 25
							// items held and 10 returned means positions 0-9 are replaced and
							// 10-24 are kept. With 0 items held, all 10 are appended.
							if (i < mStrings.size()) mStrings.set(i, strings.get(i));
							else mStrings.add(strings.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			}
			/** 加载更多 */
			case WHAT_DID_MORE: {
				@SuppressWarnings("unchecked")
				List<Communitys> comms = (List<Communitys>) msg.obj;
				// The null check is in the loop condition, so a null page adds nothing. index
				// still advances, so the next load-more asks for the following page.
				for (int i = 0; comms != null && i < comms.size(); i++) {
					mStrings.addLast(comms.get(i));
				}
				adapter.notifyDataSetChanged();
				index++;
				mPullDownView.notifyDidMore();
				break;
			}
			// 4 marks a fetched post detail from onItemClick. It is opened with the current user
			// attached.
			case 4: {
				Communitys coms = (Communitys) msg.obj;
				Intent intent = new Intent(getApplicationContext(),
						Commun_DetailedActivity.class);
				intent.putExtra("Coms", coms);
				intent.putExtra("user", userinfo);
				startActivity(intent);
				break;
			}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_listview_layout);
		ViewUtils.inject(this);
		context = this;
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		mPullDownView = (PullDownView) findViewById(R.id.community_listview);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		adapter = new CommunityAdapter(mStrings, context);
		mListView.setAdapter(adapter);
		// 自动获取更多
		mPullDownView.enableAutoFetchMore(true, 1);
		// 设置点击动作
		mListView.setOnItemClickListener(this);
		// Initial fetch of page 1. Until it succeeds with data, the loading view stays visible.
		loadData();
	}

	@OnClick({ R.id.community_menubtn })
	public void Onclicks(View v) {
		switch (v.getId()) {
		case R.id.community_menubtn:
			// Opens MainActivity without finishing this screen.
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/** 加载数据 */
	private void loadData() {
		String url = "http://app.school.example/Mobile/ashx/UserHandler.ashx?xytid=12&TopNum=1";
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(String json) {
				// 利用谷歌包
				Gson gson = new Gson();
				List<Communitys> strings = gson.fromJson(json,
						new TypeToken<List<Communitys>>() {
						}.getType());
				Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
				msg.obj = strings;
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Same request as loadData. A refresh re-fetches page 1 and merges it by position in the
		// handler.
		String url = "http://app.school.example/Mobile/ashx/UserHandler.ashx?xytid=12&TopNum=1";
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String json) {
				Gson gson = new Gson();
				LinkedList<Communitys> comms = gson.fromJson(json,
						new TypeToken<LinkedList<Communitys>>() {
						}.getType());
				Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
				msg.obj = comms;
				msg.sendToTarget();
			}
		});
	}

	@Override
	public void onMore() {
		// index is sent as TopNum. Example: after two successful load-mores, index is 4.
		String url = "http://app.school.example/Mobile/ashx/UserHandler.ashx?xytid=12&TopNum="
				+ index;
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
			@Override
			public void getHttpCallBack(String json) {
				Gson gson = new Gson();
				LinkedList<Communitys> comms = gson.fromJson(json,
						new TypeToken<LinkedList<Communitys>>() {
						}.getType());
				Message msg1 = mUIHandler.obtainMessage(WHAT_DID_MORE);
				msg1.obj = comms;
				msg1.sendToTarget();
			}
		});

	}

	/** list中点击一项后处理的事件 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
		// The row layout carries the post id as text in community_id. Its trimmed text becomes the
		// FID parameter.
		TextView id = (TextView) view.findViewById(R.id.community_id);
		HttpUtils http = new HttpUtils();
		// 设置参数
		String apiUrl = "http://app.school.example/Mobile/ashx/UserHandler.ashx?xytid=11&FID="
				+ id.getText().toString().trim();
		// The failure callback is empty, so a failed detail request opens nothing.
		http.send(HttpRequest.HttpMethod.POST, apiUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// 利用谷歌包
				Gson gson = new Gson();
				Communitys coms = gson.fromJson(responseInfo.result, Communitys.class);
				Message msg = mUIHandler.obtainMessage(4);
				msg.obj = coms;
				msg.sendToTarget();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// mkeyTime starts at 0, so the first press only shows the toast and starts a
			// two-second window. A second press within 2000 ms logs out.
			if (System.currentTimeMillis() - mkeyTime > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				// 退出
				DemoApplication.getInstance().logout(new EMCallBack() {
					@Override
					public void onSuccess() {
                         finish();
					}

					@Override
					public void onError(int code, String message) {

					}

					@Override
					public void onProgress(int progress, String status) {

					}
				});
				System.out.println(0);
			}
			// Back presses are consumed here without calling super, so the default back handling
			// in Activity.onKeyDown is skipped.
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
