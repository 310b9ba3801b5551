/*
 * Password change screen. After local checks, the old and new passwords and the userid extra are
 * posted by a background task. The XML reply's Message element supplies the toast text and a
 * state. On state "1", stored accounts with that userid get the new password and the screen
 * closes.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
 * 修改密码
 */
public class PasswordActivity extends Activity {
	private static final String url = "http://user.exam-portal.example/app/activity/ActivityUserHandler.ashx?mod=password";
	private EditText txt_password_orld;
	private EditText txt_new_password;
	private EditText txt_new_password_t;
	/**
	 * String form of the account id from the launching intent; it is compared with each stored
	 * user's int id through Integer.toString.
	 */
	private String userid;
	/**
	 * Kept in a field because onPostExecute needs it after the request returns, to update the
	 * stored accounts.
	 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		ExitManager.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.title_activity_password));
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		userid = getIntent().getStringExtra("userid");
		txt_password_orld = (EditText) findViewById(R.id.txt_password_orld);
		txt_new_password = (EditText) findViewById(R.id.txt_new_password);
		txt_new_password_t = (EditText) findViewById(R.id.txt_new_password_t);
		Button btn_submit_data = (Button) findViewById(R.id.btn_submit_data);
		btn_submit_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String old = txt_password_orld.getText().toString();
				newPassword = txt_new_password.getText().toString();
				// Checks run in order: old, new, confirmation. The first failure sets an error on
				// that field and focuses it, so each press shows only one error.
				if (old.equals("")) {
					txt_password_orld.setError("原密码不能为空！");
					txt_password_orld.requestFocus();
				} else if (newPassword.equals("")) {
					txt_new_password.setError("新密码不能为空！");
					txt_new_password.requestFocus();
				} else if (!newPassword.equals(txt_new_password_t.getText().toString())) {
					txt_new_password_t.setError("两次输入的密码不一致！");
					txt_new_password_t.requestFocus();
				} else {
					// p[0] is the old password and p[1] the new one, the order doInBackground
					// reads them in.
					new ChangePassword().execute(old, newPassword);
				}
			}
		});
	}

	class ChangePassword extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... p) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("userid", userid));
			params.add(new BasicNameValuePair("oldpassword", p[0]));
			params.add(new BasicNameValuePair("password", p[1]));
			// Returns the raw response text; parsing waits for onPostExecute on the main thread.
			return new XMLParser().getXmlFromUrl(url, params);
		}

		@Override
		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(PasswordActivity.this)) {
				Toast.makeText(PasswordActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				// Cancelling here means onPostExecute is not called, so no second toast or finish
				// follows.
				cancel(true);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			XMLParser xmlparser = new XMLParser();
			Document doc = xmlparser.getDomElement(result);
			// A null document gets the same message as having no connection.
			if (doc == null) {
				Toast.makeText(PasswordActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			Element e = (Element) doc.getElementsByTagName("Message").item(0);
			Toast.makeText(PasswordActivity.this, xmlparser.getValue(e, "msg"), Toast.LENGTH_SHORT).show();
			// Any state other than "1" leaves the screen open, showing only the server's message.
			if (xmlparser.getValue(e, "state").trim().equals("1")) {
				// 本机记住的密码随之更新
				UserInfoSerializer userinfoserializer = new UserInfoSerializer(getApplicationContext());
				try {
					ArrayList<UserInfo> users = userinfoserializer.getUserList();
					for (UserInfo user : users) {
						// Example: userid "12" matches a stored user whose getUserid() is 12.
						// Accounts saved without a password stay without one.
						if (Integer.toString(user.getUserid()).equals(userid) && user.getPassword() != null) {
							user.setPassword(newPassword);
						}
					}
					// The whole list is rewritten, so the other accounts are written back
					// unchanged.
					userinfoserializer.writeToXml(userinfoserializer.writeToString(users));
				} catch (Exception ex) {
					// A failure reading or writing the file is only printed; finish still runs
					// below.
					ex.printStackTrace();
				}
				finish();
			}
		}
	}
}
