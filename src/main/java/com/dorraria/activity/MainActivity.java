/*
 * Hosts the four main screens as TabHost tabs, each launched from an Intent, and passes the user
 * taken from Common.userMap under "user1" to the home, community and setting tabs. Bottom radio
 * buttons switch tabs and give the checked one its highlighted icon; a ResideMenu side menu offers
 * the same four tabs. onCreate builds the intents before setupIntent adds them as tab content, and
 * setUpMenu runs there too, because dispatchTouchEvent forwards every touch to resideMenu.
 * Pressing back twice within two seconds finishes the activity.
 */
package com.dorraria.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.Toast;

import com.easemob.chatuidemo.activity.MainActivity2;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.solnotec.dorraria.R;

public class MainActivity extends TabActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private TabHost mTabHost;
	private Intent HomeIntent, SubscribeIntent, CommunityIntent, SettingIntent;
	/**
	 * user comes from the intent extra; the tabs receive userinfo from Common.userMap instead.
	 */
	private UserInfo user = null,userinfo=null;

	private long mkeyTime;// 上次按返回键的时间

	private MainActivity mContext;
	private ResideMenu resideMenu;
	private Context context;
	private ResideMenuItem itemHome;
	private ResideMenuItem itemProfile;
	private ResideMenuItem itemCalendar;
	private ResideMenuItem itemSettings;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		
		context=this;

		mContext = this;
		user = (UserInfo) getIntent().getSerializableExtra("user");
		// userinfo is null when the map has no "user1" entry; the intents then carry a null user.
		userinfo=Common.userMap.get("user1");

		// The intents must exist before setupIntent, since buildTabSpec stores each one as tab
		// content.
		HomeIntent = new Intent(this, HomeActivity.class).putExtra("user",
				userinfo);
		SubscribeIntent = new Intent(this, MainActivity2.class);
		CommunityIntent = new Intent(this, CommunityActivity.class).putExtra(
				"user", userinfo);
		SettingIntent = new Intent(this, SettingActivity.class).putExtra(
				"user", userinfo);

		RadioButton radio_btn = (RadioButton) findViewById(R.id.main_home_radio_btn1);
		radio_btn.setOnCheckedChangeListener(this);
		
		// Without a user the second button gets no listener, so checking it does not switch to the
		// Subscribe tab.
		if(userinfo!=null){
			radio_btn = (RadioButton) findViewById(R.id.main_home_radio_btn2);
			radio_btn.setOnCheckedChangeListener(this);
		}

		radio_btn = (RadioButton) findViewById(R.id.main_home_radio_btn3);
		radio_btn.setOnCheckedChangeListener(this);

		radio_btn = (RadioButton) findViewById(R.id.main_home_radio_btn4);
		radio_btn.setOnCheckedChangeListener(this);

		setupIntent();
		setUpMenu();

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked events are ignored, so each switch is handled once, by the newly checked
		// button.
		if (isChecked) {
			// Each tab has a normal icon and a highlighted one (for example icon1 and icon111);
			// every case gives the checked button its highlighted icon and the other three their
			// normal ones.
			Drawable drawable1 = getResources().getDrawable(
					R.drawable.main_tab_icon1);
			Drawable drawable11 = getResources().getDrawable(
					R.drawable.main_tab_icon111);

			Drawable drawable2 = getResources().getDrawable(
					R.drawable.main_tab_icon2);
			Drawable drawable22 = getResources().getDrawable(
					R.drawable.main_tab_icon222);

			Drawable drawable3 = getResources().getDrawable(
					R.drawable.main_tab_icon3);
			Drawable drawable33 = getResources().getDrawable(
					R.drawable.main_tab_icon333);

			Drawable drawable4 = getResources().getDrawable(
					R.drawable.main_tab_icon4);
			Drawable drawable44 = getResources().getDrawable(
					R.drawable.main_tab_icon444);
			switch (buttonView.getId()) {
			case R.id.main_home_radio_btn1:
				((RadioButton) findViewById(R.id.main_home_radio_btn1))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable11, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn2))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable2, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn3))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable3, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn4))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable4, null, null);
				// These tags must match the ones passed to buildTabSpec in setupIntent.
				mTabHost.setCurrentTabByTag("Home_TAB");
				break;
			case R.id.main_home_radio_btn2: {
				mTabHost.setCurrentTabByTag("Subscribe_TAB");
				((RadioButton) findViewById(R.id.main_home_radio_btn1))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable1, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn2))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable22, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn3))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable3, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn4))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable4, null, null);

				break;
			}

			case R.id.main_home_radio_btn3:
				mTabHost.setCurrentTabByTag("Community_TAB");

				((RadioButton) findViewById(R.id.main_home_radio_btn1))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable1, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn2))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable2, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn3))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable33, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn4))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable4, null, null);
				break;
			case R.id.main_home_radio_btn4:
				mTabHost.setCurrentTabByTag("Setting_TAB");
				((RadioButton) findViewById(R.id.main_home_radio_btn1))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable1, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn2))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable2, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn3))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable3, null, null);
				((RadioButton) findViewById(R.id.main_home_radio_btn4))
						.setCompoundDrawablesWithIntrinsicBounds(null,
								drawable44, null, null);
				break;
			}
		}

	}

	// 创建Intent给TabHost

	private void setupIntent() {
		this.mTabHost = getTabHost();

		// Home is added first, so it is the tab shown at start.
		mTabHost.addTab(buildTabSpec("Home_TAB", "首页", R.drawable.main_tab_icon1, HomeIntent));

		mTabHost.addTab(buildTabSpec("Subscribe_TAB", "订阅", R.drawable.main_tab_icon2, SubscribeIntent));

		mTabHost.addTab(buildTabSpec("Community_TAB", "社区", R.drawable.main_tab_icon3, CommunityIntent));

		mTabHost.addTab(buildTabSpec("Setting_TAB", "设置", R.drawable.main_tab_icon4, SettingIntent));
	}

	// 创建TabHost标签

	private TabHost.TabSpec buildTabSpec(String tag, String resLabel, int resIcon, final Intent content) {
		// The label is shown with the icon loaded from resIcon; the intent starts the activity
		// shown inside the tab.
		return this.mTabHost
				.newTabSpec(tag)
				.setIndicator(resLabel,
						getResources().getDrawable(resIcon))
						.setContent(content);
	}

	/**
	 * Shows a short toast each time the side menu opens or closes.
	 */
	private ResideMenu.OnMenuListener menuListener = new ResideMenu.OnMenuListener() {
		@Override
		public void openMenu() {
			Toast.makeText(mContext, "Menu is opened!", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void closeMenu() {
			Toast.makeText(mContext, "Menu is closed!", Toast.LENGTH_SHORT).show();
		}
	};

	private void setUpMenu() {
		resideMenu = new ResideMenu(this);
		resideMenu.setBackground(R.drawable.menu_background);
		resideMenu.attachToActivity(this);
		resideMenu.setMenuListener(menuListener);
		resideMenu.setSwipeDirectionDisable(1);
		resideMenu.setScaleValue(0.6f);

		// create menu items;
		itemHome = new ResideMenuItem(this, R.drawable.icon_home, "设置");
		itemProfile = new ResideMenuItem(this, R.drawable.icon_profile, "活动");
		itemCalendar = new ResideMenuItem(this, R.drawable.icon_calendar, "社区");
		itemSettings = new ResideMenuItem(this, R.drawable.icon_settings, "设置");

		itemHome.setOnClickListener(this);
		itemProfile.setOnClickListener(this);
		itemCalendar.setOnClickListener(this);
		itemSettings.setOnClickListener(this);

		// All four items go on menu side 0, in the order they are added.
		resideMenu.addMenuItem(itemHome, 0);
		resideMenu.addMenuItem(itemProfile, 0);
		resideMenu.addMenuItem(itemCalendar, 0);
		resideMenu.addMenuItem(itemSettings, 0);

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Touches go to resideMenu instead of super, so the menu sees every gesture first;
		// resideMenu must already be set, which setUpMenu does in onCreate.
		return resideMenu.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(View view) {

		// Menu items are matched by identity to tabs, and the menu closes after any click.
		if (view == itemHome) {
			mTabHost.setCurrentTabByTag("Home_TAB");
		} else if (view == itemProfile) {
			mTabHost.setCurrentTabByTag("Subscribe_TAB");

		} else if (view == itemCalendar) {
			mTabHost.setCurrentTabByTag("Community_TAB");

		} else if (view == itemSettings) {
			mTabHost.setCurrentTabByTag("Setting_TAB");
		}

		resideMenu.closeMenu();
	}

	public ResideMenu getResideMenu() {
		// Returns the menu created in setUpMenu; it is null until onCreate has run.
		return resideMenu;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 退出手按键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The same two-second double-press rule as the home screen applies, but here the
			// second press finishes the activity directly, with no logout.
			if ((System.currentTimeMillis() - mkeyTime) > 2000) {
				mkeyTime = System.currentTimeMillis();
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
			} else {
				finish();
				System.out.println(0);

			}

		} else {
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}
}
