/*
 * Shows a four-image pager on first launch only. Once the user taps on the last page, a "seen"
 * flag is saved in the "introduction" preferences, and every later launch goes straight to
 * LoginActivity.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.dorraria.adapter.IntroductionViewPagerAdapter;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends Activity implements View.OnClickListener {

	private ViewPager viewPager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preferences = getSharedPreferences("introduction", MODE_PRIVATE);
		// The return stops the layout and pager from being built for an activity that is already
		// finishing.
		if (preferences.getBoolean("seen", false)) {// 看过引导页，直接登录
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.introduction_layout);
		viewPager = (ViewPager) findViewById(R.id.introduction_page);
		List<Integer> imgaeIds = new ArrayList<Integer>();
		imgaeIds.add(R.drawable.app_info_1);
		imgaeIds.add(R.drawable.app_info_2);
		imgaeIds.add(R.drawable.app_info_3);
		imgaeIds.add(R.drawable.app_info_4);
		// The activity is handed to the adapter along with the image ids.
		viewPager.setAdapter(new IntroductionViewPagerAdapter(imgaeIds, this));
	}

	// 点击最后一页：记下已看过引导页，进入登录
	public void onClick(View v) {
		// Clicks are acted on only on the last page; with four images that is index 3.
		if (viewPager.getCurrentItem() == viewPager.getAdapter().getCount() - 1) {
			editor = preferences.edit();
			editor.putBoolean("seen", true);
			// commit writes synchronously, so the flag is stored before the login screen starts.
			editor.commit();
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
	}
}
