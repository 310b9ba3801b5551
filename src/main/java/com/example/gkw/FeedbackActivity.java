/*
 * Collects a feedback text and a category from a spinner, posts them to a server endpoint and
 * reports the server's reply. The submit listener rejects empty text and starts SubmitData with
 * the URL, the category and the text as its three string arguments, in that order. doInBackground
 * sends the last two as "type" and "content" form pairs. onPostExecute parses the XML reply, shows
 * its message and closes the screen only when the state is "1". onPreExecute cancels the task when
 * no network is available.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FeedbackActivity extends Activity {
	private TextView titleText;
	private ImageView iv;
	private EditText feedback_content;
	private Spinner feedback_type_spinner;
	private Button feedback_submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		MobclickAgent.onKillProcess(getApplicationContext());
		// initView must run first, because initData uses the views that it assigns.
		initView();
		initData();
	}
	private void initView(){
		
		titleText = (TextView) findViewById(R.id.titleText);
		iv = (ImageView) findViewById(R.id.progressImage);
		feedback_content=(EditText)findViewById(R.id.feedback_content);
		feedback_type_spinner=(Spinner)findViewById(R.id.feedback_type_spinner);
		feedback_submit=(Button)findViewById(R.id.feedback_submit);
		
	}
	private void initData(){
		String title = getString(R.string.title_activity_feedback);
		titleText.setText(title);
		ExitManager.getInstance().addActivity(this);

		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

		});
		
		
		//点击发送时执行
		feedback_submit.setOnClickListener(new View.OnClickListener() {
			private String spinner_question_value;
			@Override
			public void onClick(View v) {
				// Only the exact empty string is rejected; text made only of spaces passes and is
				// sent.
				if (feedback_content.getText().toString().equals("")) {
					feedback_content.setError("请填写建议内容");
					// setError shows the message on the field, and no task is started on this
					// branch.
					feedback_content.setFocusable(true);
				} else {
		
					// getSelectedItem returns null when the spinner has no selection, so the
					// spinner needs at least one item for this call to succeed.
					spinner_question_value = feedback_type_spinner
							.getSelectedItem().toString();
					
					String content = feedback_content.getText().toString();
					
		
					SubmitData subdata = new SubmitData();

					String url="http://m.exam-resources.example/app/activity/ActivityMessageHandler.ashx?"
							+"mod=submitsuggest&ac=suggest&op=base&inajax=1";
					// start Data Get
					subdata.execute(url,spinner_question_value,content);

				}
			}
		});
	}
	// 处理DATA
	class SubmitData extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... urlVer) {
			// Any exception in the request is printed and leaves this null, and onPostExecute then
			// receives that null.
			String reStr = null;
			try {
				XMLParser xmlparser = new XMLParser();
				String url = urlVer[0];
				String spin=urlVer[1];
				String content=urlVer[2];
				//读取参数
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("type", spin));
				nameValuePairs.add(new BasicNameValuePair("content", content));
				//xml数据
				reStr = xmlparser.getXmlFromUrl(url,nameValuePairs);
				
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return reStr;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(FeedbackActivity.this)) {
				Toast.makeText(FeedbackActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				// Cancelling in onPreExecute means onPostExecute is not called for this task, so
				// only the network toast appears.
				this.cancel(true);
			}
		}

		/**
		 * Expects a reply holding a Message element with msg and state children; a null result
		 * shows the network message, a reply without Message will throw here.
		 */
		@Override
		protected void onPostExecute(String result) {
			// 获取返回数据
			XMLParser xmlparser = new XMLParser();
			Document doc = xmlparser.getDomElement(result);
			if (doc == null) {
				Toast.makeText(FeedbackActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			NodeList nl = doc.getElementsByTagName("Message");
			Element e = (Element) nl.item(0);
			String msg =xmlparser.getValue(e, "msg");
			String state =xmlparser.getValue(e, "state");
			Toast.makeText(FeedbackActivity.this, msg,
					Toast.LENGTH_SHORT).show();
			// The state is compared as the string "1"; any other value keeps the screen open with
			// the text still entered, so the user can resend it.
			if (state.equals("1")) {
				finish();
			}
		}
	}

}
