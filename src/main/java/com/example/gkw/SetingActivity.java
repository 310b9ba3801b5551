/*
 * Settings screen that builds its preference list from the setting XML and puts a back button in
 * the title bar that closes it. It also calls the analytics library's onKillProcess when created.
 * Clicks in the preference tree are passed on to the default handling, and a changed value is
 * shown as the preference's summary.
 */
package com.example.gkw;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.solnotec.dorraria.R;

public class SetingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{	
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  this.setContentView(R.layout.activity_seting);
	  addPreferencesFromResource(R.xml.setting);   
	  MobclickAgent.onKillProcess(getApplicationContext());
	  //标题
	  TextView titleText = (TextView)this.findViewById(R.id.titleText);
	  String s = this.getString(R.string.title_activity_seting);
	  titleText.setText(s);
	  ImageView iv=(ImageView)this.findViewById(R.id.progressImage);
	  Drawable _btnStyle = this.getResources().getDrawable(R.drawable.right_title_return);
	  iv.setImageDrawable(_btnStyle);
	  iv.setVisibility(View.VISIBLE);
	  iv.setOnClickListener(new OnClickListener(){
	   @Override
	   public void onClick(View v) {finish();}	   
	  });
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
	  preference.getKey().equals("set_02");
	  // Returning false lets PreferenceActivity do its default handling of the click, such as
	  // opening nested screens.
	  return false;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The new value is shown as text in the summary, e.g. true appears as "true".
		preference.setSummary(String.valueOf(newValue));
		// Returning false tells the framework not to store newValue, so only the summary reflects
		// it.
		return false;
	}
}
