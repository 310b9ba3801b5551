/*
 * Registration screen inside a tab group. Name, nickname and password are checked for blanks and
 * posted by a background task, and the XML reply's Message element supplies the toast. On state
 * "1", LoginActivity opens as a child activity, carrying the state extra this screen received.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.TabGroupActivity;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 注册页面
 */
public class RegisterActivity extends TabGroupActivity {
	private static final String url = "http://user.exam-portal.example/app/activity/ActivityUserHandler.ashx?mod=register";
	private EditText reg_name;
	private EditText reg_nickname;
	private EditText reg_password;
	/**
	 * Replaced in onCreate by the launching intent's "state" extra, then passed on unchanged to
	 * LoginActivity.
	 */
	private String state = "0";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.title_activity_register));
		ExitManager.getInstance().addActivity(this);
		state = getIntent().getStringExtra("state");
		reg_name = (EditText) findViewById(R.id.reg_name);
		reg_nickname = (EditText) findViewById(R.id.reg_nickname);
		reg_password = (EditText) findViewById(R.id.reg_password);
		Button register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = reg_name.getText().toString();
				String nickname = reg_nickname.getText().toString();
				String password = reg_password.getText().toString();
				// The first empty field wins: it gets the error and the focus, and nothing is
				// sent.
				if (name.equals("")) {
					reg_name.setError("用户名不能为空！");
					reg_name.requestFocus();
				} else if (nickname.equals("")) {
					reg_nickname.setError("昵称不能为空！");
					reg_nickname.requestFocus();
				} else if (password.equals("")) {
					reg_password.setError("密码不能为空！");
					reg_password.requestFocus();
				} else {
					// The order name, nickname, password matches p[0] to p[2] in doInBackground.
					new RegisterUser().execute(name, nickname, password);
				}
			}
		});
	}

	class RegisterUser extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... p) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("name", p[0]));
			params.add(new BasicNameValuePair("nickname", p[1]));
			params.add(new BasicNameValuePair("password", p[2]));
			return new XMLParser().getXmlFromUrl(url, params);
		}

		@Override
		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(RegisterActivity.this)) {
				Toast.makeText(RegisterActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				// Cancelled before running, so onPostExecute is skipped.
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			Document doc = xmlparser.getDomElement(result);
			if (doc == null) {
				Toast.makeText(RegisterActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			// Only the first Message element is read; its msg is shown whatever the state.
			Element e = (Element) doc.getElementsByTagName("Message").item(0);
			Toast.makeText(RegisterActivity.this, xmlparser.getValue(e, "msg"), Toast.LENGTH_SHORT).show();
			if (xmlparser.getValue(e, "state").trim().equals("1")) {
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("state", state);
				intent.putExtras(bundle);
				// Opened through the inherited startChildActivity under the id "LoginActivity",
				// not through startActivity.
				startChildActivity("LoginActivity", intent);
			}
		}
	}
}
