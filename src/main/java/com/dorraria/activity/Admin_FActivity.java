/*
 * Sends a text notice to the users under the current account. A click GETs the user list for this
 * account's id, keeps each UserName that contains no "@", and passes those names with the trimmed
 * text to RESTDao.Fabuxiaoxi on a new thread. The result returns through the handler as message
 * what 1, and a result of "200" clears the input. userinfo comes from the shared Common.userMap
 * under "user1", not from the intent.
 */
package com.dorraria.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dorraria.entity.UserInfo;
import com.dorraria.network.RESTDao;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送通知界面
 */
public class Admin_FActivity extends Activity {
	@ViewInject(R.id.admin_f_ok)
	private Button btnOk;
	@ViewInject(R.id.admin_f_content)
	private EditText content;

	private UserInfo userinfo;

	/**
	 * Result strings other than "200" produce no feedback, and the input text is kept.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				String str = (String) msg.obj;
				if (str.equals("200")) {
					Common.showMessage(getApplicationContext(), "发送成功");
					content.setText("");
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_fatongzhi);
		ViewUtils.inject(this);
		// Onclick builds its URL from this user's id, so the "user1" entry must be filled before
		// the button is pressed.
		userinfo = Common.userMap.get("user1");

	}

	@OnClick(R.id.admin_f_ok)
	public void Onclick(View view) {
		String Url = "http://app.campus.example/Mobile/ashx/UserHandler.ashx?xytid=37&userParentId=" + userinfo.getUserID();
		new DataUtil().getRspGet(Url, new DataUtil.HttpCallBack() {

			@Override
			public void getHttpCallBack(final String str) {
				try {
					final List<String> array = new ArrayList<>();
					JSONArray arrays = new JSONArray(str);
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject objs = arrays.getJSONObject(i);
						// This matches a literal "@", so a name like "a@b" is skipped and "zhang"
						// is kept.
						String regex = "\\@";
						Pattern p = Pattern.compile(regex);
						Matcher m = p.matcher(objs.getString("UserName"));
						if (!m.find()) {
							array.add(objs.getString("UserName"));
						}
					}
					// The send runs off the callback on its own thread. Its result goes through
					// the handler so that showMessage and setText run on the handler's thread.
					new Thread() {
						public void run() {
							String msg = content.getText().toString().trim();
							String str = RESTDao.Fabuxiaoxi(array, msg);
							System.out.println(str);
							android.os.Message msgs = android.os.Message.obtain();
							msgs.what = 1;
							msgs.obj = str;
							handler.sendMessage(msgs);
						};
					}.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
