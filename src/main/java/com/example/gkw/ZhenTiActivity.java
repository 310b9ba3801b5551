/*
 * Shows a grid of years, 2013 down to 2001, inside the tab group and opens a search list for the
 * tapped year. onCreate sets the title bar, makes the right-hand title image a show/hide toggle
 * for the popup menu built by TabGroupActivity, and fills the grid from getZhentiAdapter. Tapping
 * a cell reads the year back from that cell's text and passes it, with type "zhenti", to
 * ResSearchListActivity.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.example.util.TabGroupActivity;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 真题按年份分类
 * 
 */
public class ZhenTiActivity extends TabGroupActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first, because the popup pop used by the click listener below is created in
		// TabGroupActivity.onCreate.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhen_ti);

		TextView titleText = (TextView) findViewById(R.id.titleText);
		String s = getString(R.string.title_activity_zhen_ti);
		titleText.setText(s);
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(this.getResources().getDrawable(R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					// Anchored to the tapped image's window at the top edge, with no offset.
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}
			}
		});
		GridView gridView = (GridView) findViewById(R.id.zhentigridView);
		gridView.setAdapter(getZhentiAdapter());
		gridView.setOnItemClickListener(new ItemClickListener());
	}

	private ListAdapter getZhentiAdapter() {
		List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Counts down, so the grid lists 2013 first and 2001 last, thirteen cells in all; each
		// year is stored as an Integer under "name", and SimpleAdapter shows it as text in
		// textView.
		for (int i = 2013; i > 2000; i--) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", i);
			data.add(map);
		}
		return new SimpleAdapter(this, data, R.layout.zhenti_grid_item, new String[] { "name" }, new int[] { R.id.textView });
	}

	public final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView textView = (TextView) view.findViewById(R.id.textView);
			// The year is taken from the cell's shown text, not from position, so it always
			// matches what the user tapped.
			String resultText = (String) textView.getText();
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", "zhenti");
			bundle.putString("year", resultText);
			intent.putExtras(bundle);
			intent.setClass(ZhenTiActivity.this, ResSearchListActivity.class);
			// Started with startActivity, so the list opens as its own activity rather than as a
			// child inside the tab group.
			startActivity(intent);
		}
	}
}
