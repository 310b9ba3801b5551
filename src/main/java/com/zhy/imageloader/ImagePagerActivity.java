/*
 * A full-screen pager over the image_urls list, opened at image_index, with a counter text that
 * follows the current page.
 */
package com.zhy.imageloader;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.view.Myadapter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 大图浏览：image_urls 中的图片(本机路径或网址)逐页显示，从 image_index 开始
 */
public class ImagePagerActivity extends Activity {
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_image_detail_pager);
		urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		List<View> views = new ArrayList<View>();
		for (String url : urls) {
			ImageView image = new ImageView(this);
			ImageLoader.getInstance().displayImage(url.contains("://") ? url : "file://" + url, image);
			views.add(image);
		}
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new Myadapter(views));
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The counter is one-based: position 2 of 5 items is formatted with 3 and 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
			}
		});
		pager.setCurrentItem(index);
		// Set directly, because no page-change callback fires when the pager starts on index 0.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, urls.size()));
	}
}
