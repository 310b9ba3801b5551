/*
 * Activity detail screen: it shows the cam_detailed layout, injects the title-bar back button, and
 * sets that button to close the screen.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

/**
 * 活动详细界面
 * 
 * 
 */
public class Cam_DetailedActivity extends Activity implements View.OnClickListener {

	private Context context;

	private PopupWindow popupwindow;

	private View view;
	// 标题栏按钮
	@ViewInject(R.id.cam_menubtn)
	private ImageView cam_menubtn;
	// END

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cam_detailed);
		ViewUtils.inject(this);

		context = this;
		// The click listener is set directly, so injection must come first or cam_menubtn is null.
		cam_menubtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				finish();
			}
		});
	}

	public void onClick(View arg0) {

	}
}
