/*
 * Shows the login form inside a tab group and checks the typed account against the server. User
 * names saved by UserInfoSerializer are offered as suggestions, and the saved password is filled
 * in when the typed name matches one exactly. After both fields pass the empty checks, CheckUser
 * posts the credentials in the background. On success it saves the user list with this user first
 * and marked remembered, then goes where the "state" extra says. If "state" is "1" it restarts
 * MainActivity; otherwise it opens UserActivity as a child of the tab group.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.NetHelper;
import com.example.util.TabGroupActivity;
import com.example.util.UserInfoSerializer;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 登录页面
 */
public class LoginActivity extends TabGroupActivity {
	/**
	 * Saved accounts loaded in onCreate; used for suggestions, password filling and the merge
	 * after a successful login.
	 */
	private ArrayList<UserInfo> userList;
	/**
	 * Rebuilt on each successful login and written back as the whole saved list.
	 */
	private ArrayList<UserInfo> userList1 ;
	private UserInfoSerializer userinfoserializer;
	private TextView titleText;
	private Button btn_login_regist;
	private Button logBT;
	private AutoCompleteTextView cardNumAuto ;	
	private EditText passwordET ;
	private CheckBox savePasswordCB ;
	private String cardNumStr;
	private String passwordStr ;
	/**
	 * Replaced in onCreate by the launching intent's "state" extra; ManagementActivity passes "1".
	 */
	private String state = "0";
	private UserInfo userinfo;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.title_activity_login);
		titleText.setText(s);
		ExitManager.getInstance().addActivity(this);		
		// This value is forwarded to RegisterActivity and also decides the return arrow and where
		// to go after login.
		state = getIntent().getStringExtra("state");
		cardNumAuto = (AutoCompleteTextView) findViewById(R.id.input_username);		
		passwordET = (EditText) findViewById(R.id.input_password);
		logBT = (Button) findViewById(R.id.login_comfirm_button) ;
		btn_login_regist = (Button) findViewById(R.id.btn_login_regist);
		// Starts as an empty list, so if getUserList throws below, the watchers still loop over an
		// empty list.
		userList = new ArrayList<UserInfo>();
		userinfoserializer=new UserInfoSerializer(getApplicationContext());
		try {
			userList=userinfoserializer.getUserList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		savePasswordCB = (CheckBox) findViewById(R.id.remember_user);
		// Checked by default, so the password is saved unless the user unchecks it before the
		// server replies.
		savePasswordCB.setChecked(true);
		cardNumAuto.setThreshold(1) ;//输入一个字符时就触发下拉允许此项才能显示我们设置的提示框		
		passwordET.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD) ;	// 文本密码输入
		cardNumAuto.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start,int before, int count) {
				// Rebuilds the adapter from every saved name on each keystroke; ArrayAdapter's own
				// filter narrows it to names matching the typed text, e.g. typing "l" still offers
				// both "li" and "lin".
				int i=0;
				String [] allUserName = new String[userList.size()];
				for(UserInfo entry:userList){
					allUserName[i]=entry.getUserName();
					i++;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(LoginActivity.this,android.R.layout.simple_dropdown_item_1line,allUserName);
				cardNumAuto.setAdapter(adapter);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) { 
				 // Runs after every change to the name field: an exact match fills that account's
				 // password, otherwise the field is cleared to "". If several entries match, the
				 // last one wins.
				 String pwd="";
				 String uerName=cardNumAuto.getText().toString();
				 for(UserInfo entry:userList){
					 if(entry.getUserName().equals(uerName)){
						pwd=entry.getPassword();
					}	
				}
				 passwordET.setText(pwd);
			}});
		logBT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) { 
			      cardNumStr = cardNumAuto.getText().toString() ;
			      passwordStr = passwordET.getText().toString() ;
			      // The name is checked before the password, so only one error shows at a time and
			      // no request is sent.
			      if (cardNumStr.equals("")) {
			        cardNumAuto.setError("用户名不能为空！");
			        cardNumAuto.requestFocus();
			        cardNumAuto.setText("");  
			      }
			      else if (passwordStr.equals("")) {
			        passwordET.setError("密码不能为空！");
			        passwordET.requestFocus();
			        passwordET.setText("");
			      }
			      else{		    	 
			    	  
			    	  Toast.makeText(LoginActivity.this, "正在登录请稍后...", Toast.LENGTH_SHORT).show();
			    	  String loginURL = getString(R.string.userloginUrl);
			    	  // Appends "?ver=" and a 14-digit yyyyMMddHHmmss stamp, so the URL changes
			    	  // every second.
			    	  SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); 
			    	  loginURL += "?ver="+df.format(new Date());	
			    	  CheckUser checkUser = new CheckUser() ;	
					  // CheckUser reads these by position: index 0 is the URL, 1 the user id, 2
					  // the password.
					  checkUser.execute(loginURL, cardNumStr, passwordStr);	    	 
			      }
			}
		});
		btn_login_regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this,RegisterActivity.class); 
                Bundle bundle = new Bundle();
			    bundle.putString("state", state);
                intent.putExtras(bundle);
				// Opens registration inside the tab group and passes "state" through.
				startChildActivity("RegisterActivity",intent);
			}
		});
		
		

        ImageView iv = (ImageView) findViewById(R.id.progressImage);
        iv.setImageDrawable(this.getResources().getDrawable(R.drawable.right_title_return));
        // The return arrow is only made visible here when state is "1"; otherwise its layout
        // visibility is left as is.
        if(state.equals("1")){
        	iv.setVisibility(View.VISIBLE);        	
        }

        iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
	}
	
	/**
	 * Sends the login request off the UI thread and applies the server's XML reply on the UI
	 * thread.
	 */
	class CheckUser extends AsyncTask<String, Integer, String>{

		@Override
		protected String doInBackground(String... urlVer) {
			String xml = null;
			try{
				XMLParser  xmlparser = new XMLParser();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("userid", urlVer[1]));
				params.add(new BasicNameValuePair("password", urlVer[2]));
				xml = xmlparser.getXmlFromUrl(urlVer[0], params);
			}
			catch(Exception ex){ex.printStackTrace();}
			return xml;
		}
		
		@Override
	    protected void onCancelled() {
	        super.onCancelled();
	    }
		@Override
	    protected void onPreExecute() {
			// Runs on the UI thread before the request; cancelling here sends completion to
			// onCancelled instead of onPostExecute.
			if( !NetHelper.IsHaveInternet(LoginActivity.this)) {
				Toast.makeText(LoginActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
                cancel(true);
            }
	    }
		@Override
		protected void onPostExecute(String result) {
			XMLParser  xmlparser = new XMLParser();
			Document doc = xmlparser.getDomElement(result);
			// A reply that gives no document is reported as the network being unavailable.
			if (doc == null) {
				Toast.makeText(LoginActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			NodeList nl = doc.getElementsByTagName("Message");
			// All reply fields are read from the first Message element.
			Element e = (Element) nl.item(0);
			
			String returnstate = xmlparser.getValue(e, "state");
			// Only "1", after trimming, counts as success; any other value shows the server's
			// "msg" text.
			if (returnstate.trim().equals("1")) {
				
				String userName = xmlparser.getValue(e, "username");
    			String userID = xmlparser.getValue(e, "userID");
    			String userRName = xmlparser.getValue(e, "userRName");
    			String UserLevel = xmlparser.getValue(e, "UserLevel");
    			String UserMoney = xmlparser.getValue(e, "UserMoney");
    			String score = xmlparser.getValue(e, "score");
    			userinfo=new UserInfo();
    			userinfo.setUserid(Integer.parseInt(userID));
    			userinfo.setTypeid(Integer.parseInt(UserLevel));
    			userinfo.setUserMoney(Integer.parseInt(UserMoney));
    			userinfo.setUserCore(Integer.parseInt(score));
    			userinfo.setUserReName(userRName);
    			userinfo.setUserName(userName);
    			// The account that just logged in is the one marked remembered (1).
    			userinfo.setIsRemember(1);
    			// The password is copied only when the checkbox is ticked; otherwise the new
    			// UserInfo keeps its default.
    			if(savePasswordCB.isChecked()){
    				userinfo.setPassword(passwordStr);
    			}	
    			// Puts the new user first, then each saved entry with a different userid, marked
    			// 0. Example: saved [A id 1, B id 2] and B logs in gives [new B (1), A (0)].
    			userList1 = new ArrayList<UserInfo>();
    			userList1.add(userinfo);
    			for (UserInfo entry : userList) {   				
                    if(entry.getUserid()!=userinfo.getUserid()){
                    	entry.setIsRemember(0);
                    	userList1.add(entry);
                	}
                }                
                // Serializes and writes the merged list, replacing what was stored.
                String str=userinfoserializer.writeToString(userList1);                
                userinfoserializer.writeToXml(str);                
                Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent();
                // "1" finishes this screen and restarts MainActivity with CLEAR_TOP; any other
                // state opens UserActivity as a child.
                if(state.equals("1")){                	
                	finish();   
                    //重新启动
                    Intent i = new Intent(getBaseContext(), MainActivity.class);
                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                }else{
                	intent.setClass(LoginActivity.this, UserActivity.class);
                    startChildActivity("UserActivity", intent);
                }
                             
			}else{
				String msg=xmlparser.getValue(e, "msg");
				Toast.makeText(LoginActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}
		
	}

	
}
