package com.dorraria.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.dorraria.adapter.IntroductionViewPagerAdapter;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

public class IntroductionActivity extends Activity {

	private ViewPager viewPager;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.introduction_layout);
		viewPager = (ViewPager) findViewById(R.id.introduction_page);
		List<Integer> imgaeIds = new ArrayList<Integer>();
		imgaeIds.add(R.drawable.app_info_1);
		imgaeIds.add(R.drawable.app_info_2);
		imgaeIds.add(R.drawable.app_info_3);
		imgaeIds.add(R.drawable.app_info_4);
		viewPager.setAdapter(new IntroductionViewPagerAdapter(imgaeIds, this));
	}
}
