/*
 * Opens a settings screen whose title and fragment both come from the "type" string in the
 * launching bundle. 消息管理 puts a SettingsFragment into fragment_container2, while 其他功能 and 管理中心
 * share SettingFragment; any other value sets the title only and leaves the container empty.
 */
package com.dorraria.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.BaseActivity;
import com.easemob.chatuidemo.activity.SettingsFragment;
import com.dorraria.activity.fragment.SettingFragment;
import com.dorraria.entity.UserInfo;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

/*消息管理、其他功能和管理中心设置*/
public class Seeting2Activity extends BaseActivity {
	private Bundle bundle;
	@ViewInject(R.id.nbs)
	private TextView nbs;
	private SettingsFragment settingsFragment;
	private SettingFragment settingFragment;
	private String type;
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings2layout);// 布局文件加载
		ViewUtils.inject(this);// 自动注解
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");// 序列化传值
		bundle = getIntent().getBundleExtra("bundle");
		type = bundle.getString("type");// type作为标识，用来区分
		nbs.setText(type);// 标题设为标识值

		FragmentTransaction trx = getSupportFragmentManager()
				.beginTransaction();
		// The bundle must carry "type"; a null value makes equals throw here.
		if (type.equals("消息管理")) {
			// 创建一个SettingsFragment
			settingsFragment = new SettingsFragment();// 消息管理设置
			trx.replace(R.id.fragment_container2, settingsFragment);
			// Commit runs inside each branch, so for an unmatched type the transaction is started
			// but never committed.
			trx.commit();
		} else if (type.equals("其他功能") || type.equals("管理中心")) {
			// 创建一个SettingFragment
			settingFragment = new SettingFragment();// 其他功能设置 || 管理中心
			trx.replace(R.id.fragment_container2, settingFragment);
			trx.commit();
		}

	}
}
