/*
 * Account screen hosted in a tab group, filled from the user record that UserInfoSerializer
 * reports as remembered. With no such user it starts LoginActivity through startChildActivity and
 * sets up nothing else. Otherwise it shows name, account level, points and score, loads the avatar
 * through ImageLoader and makes each row or label open another activity with startActivity. Logout
 * asks for confirmation in a dialog built on the parent activity, clears the remembered flag and
 * starts LoginActivity in the tab again.
 */
package com.example.gkw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.ImageLoader;
import com.example.util.TabGroupActivity;
import com.example.util.UserInfoSerializer;
import com.solnotec.dorraria.R;

public class UserActivity extends TabGroupActivity {
	private UserInfo userInfo;
	/**
	 * Used both to read the remembered user in onCreate and to clear the remembered flag on
	 * logout.
	 */
	private UserInfoSerializer userinfoserializer;
	private Button loginout_comfirm_button;
	private TextView scoreView;
	private TextView artist;
	private TextView usernamView;
	private TableRow more_page_row1;
	private TableRow more_page_row3;
	private TableRow more_page_tuiguang;
	private TableRow more_page_daomiao;
	private TableRow more_page_row34;
	private TableRow more_page_row35;
	private TextView titleText;
	private ImageLoader imageLoader;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user);
		
		titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.main_code_buy);
		titleText.setText(s);
		
		ExitManager.getInstance().addActivity(this);
		
		userinfoserializer = new UserInfoSerializer(getApplicationContext());
		imageLoader = new ImageLoader(getApplicationContext());
		
		// null is treated as "no one logged in"; every view setup below runs only for a non-null
		// user.
		userInfo = userinfoserializer.getIsRemberUser();
		

		if (userInfo == null){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("state", "0");
			intent.putExtras(bundle);
			// The intent's context is the parent activity, and it goes to startChildActivity under
			// the id "LoginActivity" instead of being started directly.
			intent.setClass(getParent(), LoginActivity.class);
			startChildActivity("LoginActivity", intent);
		} else {

			String UserName =userInfo.getUserName();
			int userID =userInfo.getUserid();
			String userRealname =userInfo.getUserReName();
			int UserLevel =userInfo.getTypeid();
			int UserMoney =userInfo.getUserMoney();
			int score =userInfo.getUserCore();
			
			usernamView = (TextView) findViewById(R.id.title);
			usernamView.setText(UserName);
			// Tapping the user name opens ManagementActivity.
			usernamView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this,ManagementActivity.class);
					startActivity(intent);
				}
			});
			
			TextView duration = (TextView) findViewById(R.id.duration);
			
			// Only type ids 4, 1 and 2 get a label; any other value leaves the duration text as
			// the layout defines it.
			if(UserLevel == 4){
				duration.setText("【注册用户】");
			}else if(UserLevel == 1){
				duration.setText("【校园通用户】");
			}else if(UserLevel == 2){
				duration.setText("【试用账户】");
			}
			
			artist = (TextView) findViewById(R.id.UserMoney);
			// Tapping the points label opens ChongzhiActivity.
			artist.setText("点数："+UserMoney);
			artist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this,ChongzhiActivity.class);
					startActivity(intent);
				}
			});
			
			scoreView = (TextView) findViewById(R.id.score);
			scoreView.setText("积分："+score);
			
			// The avatar URL is built from the numeric user id; ImageLoader.DisplayImage puts the
			// result into the list_image view.
			String userphoto = "http://user.exam-portal.example/avatar.aspx?uid="+userID+"&size=small";
			ImageView thumb_image = (ImageView) findViewById(R.id.list_image);// 缩略图
			
			imageLoader.DisplayImage(userphoto, thumb_image);
			
			TableRow more_page_row2 = (TableRow) findViewById(R.id.more_page_row2);
			more_page_row2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this, CollectTakeActivity.class);
					startActivity(intent);
				}
			});
			
			
			more_page_row1 = (TableRow) findViewById(R.id.more_page_row1);
			more_page_row1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
		            Intent intent = new Intent();
					Bundle bundle = new Bundle();   
					// The user id is read from userInfo when the row is clicked and passed as a
					// string extra named "userid".
					bundle.putString("userid", Integer.toString(userInfo.getUserid()));
				    intent.putExtras(bundle);  
					intent.setClass(UserActivity.this,PasswordActivity.class);
					startActivity(intent);
				}
			});

			more_page_row3 = (TableRow) findViewById(R.id.more_page_row3);
			more_page_row3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();   
					// PasswordActivity and DownManagerActivity each get one string extra; the
					// other rows start their activities with none.
					bundle.putString("g", "downhistory");
				    intent.putExtras(bundle); 
					intent.setClass(UserActivity.this,DownManagerActivity.class);
					startActivity(intent);
				}
			});
			
			more_page_tuiguang = (TableRow) findViewById(R.id.more_page_tuiguang);
			more_page_tuiguang.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this,ExtendWebActivity.class);
					startActivity(intent);
				}
			});
			
			more_page_daomiao = (TableRow) findViewById(R.id.more_page_daomiao);
			more_page_daomiao.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this,ExtendAppActivity.class);
					startActivity(intent);
				}
			});

			more_page_row35 = (TableRow) findViewById(R.id.more_page_row35);
			more_page_row35.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(UserActivity.this,MessageActivity.class);
					startActivity(intent);

				}
			});
			
			loginout_comfirm_button = (Button) findViewById(R.id.loginout_comfirm_button);
			loginout_comfirm_button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						// The dialog is built on the parent activity and takes its strings from
						// it.
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getParent());
						alertDialog.setTitle("提示");
						alertDialog.setMessage(getParent().getString(R.string.app_loginout));
						alertDialog.setPositiveButton(getParent().getString(R.string.btn_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										// The remembered flag is cleared with 0 before the login
										// screen is started inside the tab group.
										userinfoserializer.ChangeUserIsRember(0);
										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										bundle.putString("state", "0");
										intent.putExtras(bundle);
										intent.setClass(UserActivity.this,LoginActivity.class);
										startChildActivity("LoginActivity",intent);
									}
								});
						// The cancel button has no listener, so it only closes the dialog and the
						// user stays logged in.
						alertDialog.setNegativeButton(getParent().getString(R.string.btn_cancel), null);
						alertDialog.show();
					}catch(Exception e){
						userinfoserializer.ChangeUserIsRember(0);
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("state", "0");
						intent.putExtras(bundle);
						intent.setClass(UserActivity.this,LoginActivity.class);
						startChildActivity("LoginActivity",intent);
					}
				}
			});

		}
	}
}
