/*
 * Checks the two login fields, runs the blocking login call on a worker thread and posts its
 * result to a main-thread Handler that decides the outcome. A null result counts as a network
 * failure and a user whose ID is 0 as wrong credentials. Any other user is stored in
 * Common.userMap under "user1" and passed to MainActivity, and then this screen finishes.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.dorraria.entity.UserInfo;
import com.dorraria.network.UserManager;
import com.dorraria.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

/*校园登录*/
public class LoginActivity extends Activity {
	@ViewInject(R.id.login_username_et)
	private EditText username;
	@ViewInject(R.id.login_password_et)
	private EditText password;

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may show messages and start activities.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			UserInfo user = (UserInfo) msg.obj;
			if (user == null) {
				Common.showMessage(LoginActivity.this, "当前网络不可用，请稍后再试。");
			} else if (user.getUserID() == 0) {
				Common.showMessage(LoginActivity.this, "用户名或密码错误");
			} else {
				Common.userMap.put("user1", user);
				startActivity(new Intent(LoginActivity.this, MainActivity.class).putExtra("user", user));
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		ViewUtils.inject(this);
	}

	@OnClick({ R.id.login_loginbtn_tv })
	public void onClick(View v) {
		final String name = username.getText().toString();
		final String pwd = password.getText().toString();
		// Only the empty string is rejected; input made of spaces passes and is sent as typed.
		if (name.equals("")) {
			username.setError("用户名不能为空！");
			username.requestFocus();
		} else if (pwd.equals("")) {
			password.setError("密码不能为空！");
			password.requestFocus();
		} else {
			new Thread() {
				public void run() {
					// The what value 0 is never read by the handler; only msg.obj matters.
					handler.obtainMessage(0, new UserManager().Login(name, pwd)).sendToTarget();
				}
			}.start();
		}
	}
}
