/*
 * Shows the remembered user's name and ID in two text fields and lets the user share them as plain
 * text through the system share chooser. onCreate sets the title and a back button, reads the user
 * from UserInfoSerializer, and appends the name and ID to whatever text each field already holds
 * from the layout. It keeps the two resulting strings for the share button's listener, which puts
 * both into the shared message.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.UserInfoSerializer;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

public class ExtendWebActivity extends Activity {

	private EditText input_lingk_userName;
	private EditText input_lingk_userID;
	private TextView btn_tuiguang_ok;
	private UserInfo userInfo;
	private UserInfoSerializer userinfoserializer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_extend_web);
		MobclickAgent.onKillProcess(getApplicationContext());
		TextView titleText = (TextView) findViewById(R.id.titleText);
		String title = getString(R.string.title_activity_extend_web);
		titleText.setText(title);
		ExitManager.getInstance().addActivity(this);
		TextView v=(TextView)findViewById(R.id.btn_tuiguang_ok);
		// The HTML underline tag makes the button text look like a link; the same view is fetched
		// again below as btn_tuiguang_ok to attach the click listener.
		v.setText(Html.fromHtml("<u>推广链接</u>"));
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(
				R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}

	
		});
		input_lingk_userName=(EditText)findViewById(R.id.input_lingk_userName);
		input_lingk_userID=(EditText)findViewById(R.id.input_lingk_userID);
		
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		// The next lines call methods on this user without a null check, so a remembered user must
		// exist before this screen opens.
		userInfo=userinfoserializer.getIsRemberUser();
		
		// Each value is the field's preset text with the user value appended, e.g. preset "abc"
		// and ID 42 give "abc42". Both are final, so the share message uses the values built here,
		// not later edits to the fields.
		final String url1=(input_lingk_userName.getText().toString()+userInfo.getUserName());
		final String url2=(input_lingk_userID.getText().toString()+userInfo.getUserid());
		input_lingk_userName.setText(url1);
		input_lingk_userID.setText(url2);
		
		btn_tuiguang_ok=(TextView)findViewById(R.id.btn_tuiguang_ok);
		btn_tuiguang_ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A plain-text ACTION_SEND wrapped in createChooser, titled with the activity
				// title, makes the user pick the target app each time.
				Intent intent=new Intent(Intent.ACTION_SEND);   
				intent.setType("text/plain"); // 纯文本     
				intent.putExtra(Intent.EXTRA_SUBJECT, "学习资料站");     
				intent.putExtra(Intent.EXTRA_TEXT, "欢迎注册和使用学习资料站,注册地址1:"+url1+"注册地址2:"+url2+"(分享自学习资料站Android)");
	 
				  intent. setFlags(Intent. FLAG_ACTIVITY_NEW_TASK);   
				  startActivity(Intent.createChooser(intent, getTitle()));  
			}
		});
	}



}
