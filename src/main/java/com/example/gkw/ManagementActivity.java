/*
 * Lists the saved accounts and lets the user switch to one by tapping it. Rows come from
 * UserInfoSerializer as hash maps and show the name, a level label, a status and an avatar through
 * UserManagerAdapter. A tap reads the row's hidden userid, has the serializer select that account
 * and sends its stored name and password with CheckUser, as the login screen does. On success the
 * saved list is rewritten with that account first and marked remembered, then this screen finishes
 * and MainActivity restarts. The add row opens LoginActivity with state "1".
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.ImageLoader;
import com.example.util.NetHelper;
import com.example.util.UserInfoSerializer;
import com.example.util.XMLParser;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/*
 * 管理页面
 */
public class ManagementActivity extends Activity {
	private ListView list ;
	/**
	 * Holds one map per saved account, with keys userid, username, usertype, photo and isrember;
	 * built once in onCreate.
	 */
	private ArrayList<HashMap<String, String>> songsList;
	private ArrayList<UserInfo> userList;
	private ArrayList<UserInfo> userList1 ;
	private UserInfoSerializer userinfoserializer;
	/**
	 * Set by a row tap to the selected stored account, then replaced by the server's data on
	 * success.
	 */
	private UserInfo userInfo ;
	/**
	 * Taken from the stored account on tap and saved again after a successful login.
	 */
	private String passwordStr ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_management);
		MobclickAgent.onKillProcess(getApplicationContext());
		ExitManager.getInstance().addActivity(this);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
        iv.setImageDrawable(this.getResources().getDrawable(R.drawable.right_title_return));
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
        // State "1" makes LoginActivity show its return arrow and restart MainActivity after it
        // logs in.
        RelativeLayout rel_adduser_bn=(RelativeLayout) findViewById(R.id.rel_adduser_bn);
        rel_adduser_bn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
                Bundle bundle = new Bundle();
			    bundle.putString("state", "1");
                intent.putExtras(bundle);
                intent.setClass(ManagementActivity.this,LoginActivity.class);
                startActivity(intent);							
			} 
		});
		
		list = (ListView) findViewById(R.id.lv);
		songsList = new ArrayList<HashMap<String, String>>();
		
		String s = getString(R.string.title_activity_management);
		titleText.setText(s);
		
		userinfoserializer=new UserInfoSerializer(getApplicationContext());

		// If loading fails, onCreate returns before the list gets an adapter or click listener.
		try {
			userList=userinfoserializer.getUserList();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		for (UserInfo entity : userList) {
			HashMap<String, String> map = new HashMap<String, String>();
        	map.put("userid", Integer.toString(entity.getUserid()));
        	map.put("username", entity.getUserName());
        	map.put("usertype", Integer.toString(entity.getTypeid()));
        	// The avatar URL includes the account's userid and asks for the small size.
        	String userphoto="http://user.app-host.example/avatar.aspx?uid="+entity.getUserid()+"&size=small";  
        	map.put("photo",userphoto);
        	// Remember flag 0 shows a blank status; any other value shows "已登录".
        	int isrember=entity.getIsRemember();
        	if(isrember==0){
        		map.put("isrember","");
        	}else{
        		map.put("isrember","已登录");
        	}        	
                // adding HashMap to ArrayList
        	songsList.add(map); 
		}
		UserManagerAdapter usermanager = new UserManagerAdapter(this, songsList);
		list.setAdapter(usermanager);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)  {                      
				// The userid comes from the row's hidden res_id text set by the adapter, not from
				// the list position.
				TextView useridView = (TextView) view.findViewById(R.id.res_id);               
				String userID = useridView.getText().toString();
				// The clicked id goes to ChangeUserIsRember, and the account returned by
				// getIsRemberUser then gives the user name and stored password sent below.
				userinfoserializer.ChangeUserIsRember(Integer.parseInt(userID));		
			    userInfo=userinfoserializer.getIsRemberUser();		
			    passwordStr=userInfo.getPassword();			   
				Toast.makeText(ManagementActivity.this, "正在登录请稍后...", Toast.LENGTH_SHORT).show();
  	    	    String loginURL = getString(R.string.userloginUrl);
  	    	    SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss"); 
  	    	    loginURL += "?ver="+df.format(new Date());
  	    	    CheckUser checkUser = new CheckUser() ;
  	    	    // Arguments are read by position in CheckUser: URL, user id, then password.
  	    	    checkUser.execute(loginURL, userInfo.getUserName(), passwordStr);
			}   
		  });
	}
	
	/**
	 * Does the same request and reply handling as LoginActivity's CheckUser. Here the password is
	 * always kept and success always restarts MainActivity.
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
			if( !NetHelper.IsHaveInternet(ManagementActivity.this)) {
				Toast.makeText(ManagementActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
                cancel(true);
            }
	    }
		@Override
		protected void onPostExecute(String result) {
			XMLParser  xmlparser = new XMLParser();
			Document doc = xmlparser.getDomElement(result);
			if (doc == null) {
				Toast.makeText(ManagementActivity.this, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
				return;
			}
			NodeList nl = doc.getElementsByTagName("Message");
			Element e = (Element) nl.item(0);
			
			// Only "1", after trimming, means success; any other value shows the server's "msg"
			// text.
			String state = xmlparser.getValue(e, "state");
			if (state.trim().equals("1")) {
				
				String userName = xmlparser.getValue(e, "username");
    			String userID = xmlparser.getValue(e, "userID");
    			String userRName = xmlparser.getValue(e, "userRName");
    			String UserLevel = xmlparser.getValue(e, "UserLevel");
    			String UserMoney = xmlparser.getValue(e, "UserMoney");
    			String score = xmlparser.getValue(e, "score");
    			userInfo=new UserInfo();
    			userInfo.setUserid(Integer.parseInt(userID));
    			userInfo.setTypeid(Integer.parseInt(UserLevel));
    			userInfo.setUserMoney(Integer.parseInt(UserMoney));
    			userInfo.setUserCore(Integer.parseInt(score));
    			userInfo.setUserReName(userRName);
    			userInfo.setUserName(userName);
    			userInfo.setIsRemember(1);
    			// Stores the password that was sent, taken from the selected saved account.
    			userInfo.setPassword(passwordStr);
    			// The logged-in account goes first; every other saved entry with a different
    			// userid follows with its flag set to 0.
    			userList1 = new ArrayList<UserInfo>();
    			userList1.add(userInfo);
                for (UserInfo entry : userList) {  
                	
                    if(entry.getUserid()!=userInfo.getUserid()){
                    	entry.setIsRemember(0);
                    	userList1.add(entry);
                	}
                }
                
                String str=userinfoserializer.writeToString(userList1);                
                userinfoserializer.writeToXml(str);
                
                Toast.makeText(ManagementActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                // Closes this screen and restarts MainActivity with CLEAR_TOP.
                finish();
                
                //重新启动
                Intent i = new Intent(getBaseContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
			}else{
				String msg=xmlparser.getValue(e, "msg");
				Toast.makeText(ManagementActivity.this,msg, Toast.LENGTH_SHORT).show();
			}
		}
		
	}
	
	/**
	 * Turns each account map into a management_item row.
	 */
	private static class UserManagerAdapter extends BaseAdapter {

        private Activity activity;
        private ArrayList<HashMap<String, String>> data;
        /**
         * Static, so one inflater is shared by all instances and reassigned by each constructor.
         */
        private static LayoutInflater inflater = null;
        public ImageLoader imageLoader;

        public UserManagerAdapter(Activity a,ArrayList<HashMap<String, String>> d)

        {
            activity =a;
            data=d;
            inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            imageLoader=new ImageLoader(activity.getApplicationContext());
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position){
            // The row position is used as its id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            View vi=convertView;
            // Reuses a recycled row when given one and inflates only when convertView is null.
            if(convertView==null){
            	vi = inflater.inflate(R.layout.management_item, null);
            }

            TextView useridView = (TextView) vi.findViewById(R.id.res_id);
            TextView title = (TextView) vi.findViewById(R.id.title); // 用户名
            TextView artist = (TextView) vi.findViewById(R.id.artist); // 用户类型
            TextView duration = (TextView) vi.findViewById(R.id.duration); // 登录状态
            ImageView thumb_image = (ImageView) vi.findViewById(R.id.list_image); // 用户头像

            HashMap<String, String> song=new HashMap<String, String>();
            song = data.get(position);
            // Level 4 gets the registered-user label, 1 the campus-card label and 2 the trial
            // label; no other value sets this text.
            int UserLevel=Integer.parseInt(song.get("usertype"));
            if(UserLevel==4){
    			artist.setText("【注册用户】");
    		}
    		else if(UserLevel==1){
    			artist.setText("【校园通用户】");
    		}
    		else if(UserLevel==2){
    			artist.setText("【试用账户】");
    		}          
            title.setText(song.get("username"));
            duration.setText(song.get("isrember"));
            // The userid is written to the hidden res_id view so the click handler can read it
            // back.
            useridView.setText(song.get("userid"));
            // The avatar is loaded from the row's photo URL into the thumbnail by ImageLoader.
            imageLoader.DisplayImage(song.get("photo"), thumb_image);
            return vi;
        }

    }

}
