/*
 * Subject menu shown inside a tab group. Each of nine buttons gets its title from names and opens
 * ResSearchListActivity with type "catetory", a two-digit key and that title. The title bar image
 * toggles the inherited pop window.
 */
package com.example.gkw;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.util.TabGroupActivity;
import com.solnotec.dorraria.R;

/**
 * 按学科分类：九个学科，编号与 BeikeActivity 相同(01 语文 … 09 地理)
 */
public class CategoryActivity extends TabGroupActivity {
	/**
	 * Paired by index with names, so both arrays must keep the same length and order.
	 */
	private int[] buttons = { R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
			R.id.btn8, R.id.btn9 };
	private int[] names = { R.string.title_xueke_category_yuwen, R.string.title_xueke_category_shuxue,
			R.string.title_xueke_category_yingyu, R.string.title_xueke_category_wuli,
			R.string.title_xueke_category_huaxue, R.string.title_xueke_category_shengwu,
			R.string.title_xueke_category_zhengzhi, R.string.title_xueke_category_lishi,
			R.string.title_xueke_category_dili };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		TextView titleText = (TextView) findViewById(R.id.titleText);
		titleText.setText(getString(R.string.title_activity_category));
		ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_btn));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same image shows pop at the top when it is hidden and dismisses it when it
				// is showing.
				if (pop.isShowing()) {
					pop.dismiss();
				} else {
					pop.showAtLocation(v, Gravity.TOP, 0, 0);
				}
			}
		});
		for (int i = 0; i < buttons.length; i++) {
			// Example: i = 0 gives key "01" and i = 8 gives "09". The final copies are captured
			// per button, so each listener keeps its own key and title.
			final String key = "0" + (i + 1);
			final String title = getString(names[i]);
			Button button = (Button) findViewById(buttons[i]);
			button.setText(title);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("type", "catetory");
					bundle.putString("key", key);
					bundle.putString("title", title);
					intent.putExtras(bundle);
					// The explicit class target means no intent filter is involved.
					intent.setClass(CategoryActivity.this, ResSearchListActivity.class);
					startActivity(intent);
				}
			});
		}
	}
}
