/*
 * Shows a screen whose image is built from a download address carrying the remembered user's id,
 * with a back button that finishes the activity. The user comes from
 * UserInfoSerializer.getIsRemberUser, and its id is appended as the UserID query value. The
 * address, a 500 by 500 size and the dr_image view are then passed to Utils.createImage.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.util.ExitManager;
import com.example.util.UserInfoSerializer;
import com.example.util.Utils;
import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

public class ExtendAppActivity extends Activity {
	private UserInfoSerializer userinfoserializer;
	private UserInfo userInfo;
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        this.setContentView(R.layout.activity_extend_app);
	        MobclickAgent.onKillProcess(this.getApplicationContext());
	        TextView titleText = (TextView) findViewById(R.id.titleText);
	        String s = getString(R.string.title_activity_extend_app);
	        titleText.setText(s);
	        ExitManager.getInstance().addActivity(this);
			ImageView iv = (ImageView) findViewById(R.id.progressImage);
			iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
			iv.setVisibility(View.VISIBLE);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			userinfoserializer = new UserInfoSerializer(getApplicationContext());
			// getUserid is called on the result, so a remembered user must exist before this
			// screen opens.
			userInfo = userinfoserializer.getIsRemberUser();
		 	String url="http://m.appshare.example/app/activity/ActivityDown.ashx?action=DownApk&UserID="+userInfo.getUserid();
			ImageView qr_image = (ImageView) findViewById(R.id.dr_image);
			Utils.createImage(url, 500, 500, qr_image);
	 }
}
