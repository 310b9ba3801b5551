/*
 * Tab screen with four tabs, each an Intent for its own activity, switched by a bottom RadioGroup.
 * The options menu offers search, settings, feedback and exit, and exit finishes every activity
 * registered with ExitManager.
 */
package com.example.gkw;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.example.util.ExitManager;
import com.solnotec.dorraria.R;

/**
 * 资源首页：首页、分类、题库、我的四个标签，底部单选按钮切换
 */
public class MainActivity extends TabActivity implements RadioGroup.OnCheckedChangeListener {
	private TabHost tabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Registered so that the exit menu item can finish this activity along with the others.
		ExitManager.getInstance().addActivity(this);
		tabHost = getTabHost();
		addTab("home", R.string.main_navigation_home, ArticleActivity.class);
		addTab("catagory", R.string.main_navigation_catagory, BeikeActivity.class);
		addTab("car", R.string.main_navigation_car, RessActivity.class);
		addTab("user", R.string.main_code_buy, UserActivity.class);
		((RadioGroup) findViewById(R.id.main_tab_group)).setOnCheckedChangeListener(this);
	}

	private void addTab(String tag, int label, Class<?> cls) {
		// The label is only the indicator text; the RadioGroup does the visible switching by tag.
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(getString(label)).setContent(new Intent(this, cls)));
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each radio id maps to a tag given in onCreate, and main_tab_history selects the "user"
		// tab. An unmatched id leaves the tab unchanged.
		if (checkedId == R.id.main_tab_home) {
			tabHost.setCurrentTabByTag("home");
		} else if (checkedId == R.id.main_tab_catagory) {
			tabHost.setCurrentTabByTag("catagory");
		} else if (checkedId == R.id.main_tab_car) {
			tabHost.setCurrentTabByTag("car");
		} else if (checkedId == R.id.main_tab_history) {
			tabHost.setCurrentTabByTag("user");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_search) {
			// The EditText is final so the OK listener can read its text when pressed; an empty
			// entry is still sent, as key "".
			final EditText keyText = new EditText(this);
			new AlertDialog.Builder(this).setTitle(getString(R.string.menu_search)).setView(keyText)
					.setPositiveButton(getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(MainActivity.this, ResSearchListActivity.class);
							Bundle bundle = new Bundle();
							// ResSearchListActivity gets type "search" and the raw typed key, with
							// no title extra, unlike in CategoryActivity.
							bundle.putString("type", "search");
							bundle.putString("key", keyText.getText().toString());
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}).setNegativeButton(getString(R.string.btn_cancel), null).show();
		} else if (id == R.id.menu_setup) {
			startActivity(new Intent(this, SetingActivity.class));
		} else if (id == R.id.menu_feedback) {
			startActivity(new Intent(this, FeedbackActivity.class));
		} else if (id == R.id.menu_exit) {
			ExitManager.getInstance().exit();
		}
		// Returns true for every item, including ids not handled above.
		return true;
	}
}
