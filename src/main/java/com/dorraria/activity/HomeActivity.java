/*
 * Shows the home dashboard for the user passed in the "user" extra: it loads the avatar, sets
 * three usage counters to zero, then for level 0 or 1 users fetches the real counts by POST. For
 * those users whose parent id is 0 it also fetches the VIP expiry date and warns when fewer than
 * 100 days remain. Clicks on the avatar and the four grid images open other screens, passing the
 * same user along. Pressing back twice within two seconds logs out of the chat session and
 * finishes once logout succeeds.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chatuidemo.DemoApplication;
import com.example.file.mode.UserInfo;
import com.example.util.UserInfoSerializer;
import com.dorraria.entity.ZCounts;
import com.dorraria.utils.DataUtil;
import com.dorraria.view.RoundImageView1;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.special.ResideMenu.ResideMenu;
import com.solnotec.dorraria.R;

import java.util.ArrayList;

public class HomeActivity extends Activity {

	@ViewInject(R.id.g_ziyuan)
	private ImageView g_dingdan;
	@ViewInject(R.id.g_ziyuan)
	private ImageView g_ziyuan;
	@ViewInject(R.id.g_xiaozhang)
	private ImageView g_xiaozhang;
	@ViewInject(R.id.g_shoucang)
	private ImageView g_shoucang;
	@ViewInject(R.id.g_toupiao)
	private ImageView g_toupiao;
	


	/**
	 * Starts at 0, so the first back press always exceeds the 2000 ms window and only shows the
	 * toast.
	 */
	private long mkeyTime;// 上次按返回键的时间

	/**
	 * Filled from the launching intent; initView and onClick call its getters directly, so the
	 * "user" extra must be present.
	 */
	private com.dorraria.entity.UserInfo userinfo;
	private UserInfoSerializer userinfoserializer;
	private ArrayList<UserInfo> userList;
	private ArrayList<UserInfo> userList1;
	
	@ViewInject(R.id.home_zjCount)
	private TextView zjcount;// 下载次数
	@ViewInject(R.id.home_scount)
	private TextView scount;// 组卷次数
	@ViewInject(R.id.home_downCount)
	private TextView downCount;// 收藏次数

	private RoundImageView1 image;// 头像

	private ResideMenu resideMenu;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Read before initView, which depends on it.
		userinfo = (com.dorraria.entity.UserInfo) getIntent().getSerializableExtra(
				"user");
		context = this;
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		userList = new ArrayList<UserInfo>();
		
		// The layout must be set before ViewUtils.inject, which fills the @ViewInject fields from
		// it; initView then uses those fields.
		setContentView(R.layout.home_layout);
		ViewUtils.inject(this);

		initView();
	}

	private String state = "0";
	@ViewInject(R.id.home_userdate)
	private TextView home_userdate;

	public void initView() {
		
		image = (RoundImageView1) findViewById(R.id.home_userimg);
		BitmapUtils bitmaps = new BitmapUtils(getApplicationContext());
		
		// A photo is loaded only for a non-empty path; otherwise the image keeps its layout
		// default.
		if(userinfo.getUserPhoto()!=null && !userinfo.getUserPhoto().equals(""))
		{
			// 取路径中最后一个反斜杠之后的文件名
			String photoPath = userinfo.getUserPhoto();
			String url = "";
			int Site = photoPath.lastIndexOf("\\");
			// lastIndexOf gives -1 when there is no backslash, so Site+1 is 0 and the whole path
			// is kept; "a\b\c.jpg" gives "c.jpg".
			url = photoPath.substring(Site+1, photoPath.length());
			bitmaps.display(image, "http://app-server.example/UserPhoto/"+url);
		}

		// The counters show 0 until the POST below replaces them; they stay 0 if it fails or the
		// level check skips it.
		scount.setText("组卷次数:"+0);
		zjcount.setText("下载次数:"+0);
		downCount.setText("收藏次数:"+0);
		
		if (userinfo.getUserLevel() == 1  || userinfo.getUserLevel()==0) {
			// The expiry lookup runs only when the parent id is 0.
			if(userinfo.getUser_ParentId()==0)	{		
				
				String Url = "http://app-server.example/Mobile/ashx/shengeHandler.ashx?state=a&UserName="+userinfo.getUserName();
				DataUtil util = new DataUtil();
				util.getRspGet(Url, new DataUtil.HttpCallBack() {
					@Override
					public void getHttpCallBack(String json) {
						
						Gson gson = new Gson();
						EndData date = gson.fromJson(json, EndData.class);
						home_userdate.setVisibility(View.VISIBLE);
						// Keeps only the text before the first space, so a date-time value shows
						// just its date part.
						home_userdate.setText("到期时间:"+date.getUser_VipEndTime().split(" ")[0]);
						// indexs holds the remaining days as a decimal string; a value below 100,
						// such as "30", opens the warning dialog.
						if(Integer.parseInt(date.getIndexs())<100 )
						{
							
							final AlertDialog dlg = new AlertDialog.Builder(
									context).create();
							// The dialog is shown first, then its window content is replaced with
							// the custom layout, whose views are looked up in that window.
							dlg.show();
							Window dialogWindow = dlg.getWindow();
							dialogWindow.setContentView(R.layout.alert_dialog);
							TextView title = (TextView) dialogWindow
									.findViewById(R.id.title);
							TextView message = (TextView) dialogWindow
									.findViewById(R.id.alert_message);
							title.setText("温馨提示");
							message.setText("您的账户距到期时间还有"+date.getIndexs()+"天，请提示您联系客服充值！");
							Button btnOk = (Button) dialogWindow
									.findViewById(R.id.btn_alert_ok);
							btnOk.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									dlg.cancel();
								}
							});							
						}
					}
				});
			}
			
			HttpUtils http = new HttpUtils();
			// Parameters travel in the query string: xytid is fixed at 3, UserID comes from
			// getUserId2 and flag is "child". Failures are ignored, so the counters keep 0.
			http.send(HttpRequest.HttpMethod.POST,"http://app-server.example/Mobile/ashx/UserHandler.ashx?xytid="
							+ "3" + "&UserID="+ userinfo.getUserId2()+"&flag=child",
					new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException arg0, String arg1) {

						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							Gson gson = new Gson();
							ZCounts count = gson.fromJson(responseInfo.result, ZCounts.class);
							// Each label follows its getter rather than the field name: scount
							// shows getZjCount, zjcount shows getDownCount and downCount shows
							// getScount.
							scount.setText("组卷次数:"+count.getZjCount());
							zjcount.setText("下载次数:"+count.getDownCount());
							downCount.setText("收藏次数:"+count.getScount());
						}
					});
			
			

		}

	}

	@OnClick({ R.id.home_userimg,
		R.id.g_ziyuan, R.id.g_shoucang,R.id.g_xiaozhang,R.id.g_toupiao})
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.home_userimg:
			// A UserID of 0 sends the user to login and closes this screen; any other id opens
			// PersonalActivity with the user, plus a bundle holding the name and type "1".
			if (userinfo.getUserID() == 0) {
				Intent intent = new Intent(HomeActivity.this,
						LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				Intent intent = new Intent(HomeActivity.this,
						PersonalActivity.class);
				intent.putExtra("user", userinfo);

				Bundle bundle = new Bundle();
				bundle.putString("name", userinfo.getUserName());
				bundle.putString("type", "1");
				intent.putExtra("bundle", bundle);

				startActivity(intent);
			}
			break;
		
		case R.id.g_ziyuan:
			// The resource screen is started without the user extra.
			Intent intentzy = new Intent(HomeActivity.this, com.example.gkw.MainActivity.class);
			startActivity(intentzy);
			break;
		
		case R.id.g_shoucang:
			startActivity(new Intent(HomeActivity.this, MyHouseActivity.class).putExtra("user", userinfo));
			break;
		case R.id.g_xiaozhang:
			startActivity(new Intent(HomeActivity.this, Card_Activity.class).putExtra("user",
					userinfo));
			break;
		case R.id.g_toupiao:
			startActivity(new Intent(HomeActivity.this, Vote_Activity.class).putExtra("user", userinfo));
			break;
		}
	}

	/**
	 * Gson target for the expiry response; its field names must match the JSON keys indexs and
	 * User_VipEndTime.
	 */
	public class EndData 
	{
		private String indexs;
		private String User_VipEndTime;
		public String getIndexs() {
			return indexs;
		}
		public void setIndexs(String indexs) {
			this.indexs = indexs;
		}
		public String getUser_VipEndTime() {
			return User_VipEndTime;
		}
		public void setUser_VipEndTime(String user_VipEndTime) {
			User_VipEndTime = user_VipEndTime;
		}
		public EndData(String indexs, String user_VipEndTime) {
			super();
			this.indexs = indexs;
			User_VipEndTime = user_VipEndTime;
		}
		
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 退出手按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// More than 2000 ms since the last press records the time and shows the toast;
			// otherwise the app logs out. A press at t then t+1500 logs out, but t then t+2500
			// only shows the toast again.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(HomeActivity.this, "再按一次退出程序",
						Toast.LENGTH_LONG).show();
			} else {
				DemoApplication.getInstance().logout(new EMCallBack() {

					@Override
					public void onSuccess() {
						// The activity finishes only when logout succeeds; on error it stays open.
						finish();
					}

					@Override
					public void onProgress(int arg0, String arg1) {

					}

					@Override
					public void onError(int arg0, String arg1) {

					}
				});

				System.out.println(0);

			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		// For back presses super.onKeyDown is never called, so the default back handling in
		// onKeyDown does not run.
		return false;
	}




}
