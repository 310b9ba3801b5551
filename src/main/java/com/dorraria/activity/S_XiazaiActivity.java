/*
 * Switches one container between two chart fragments. zhu records which chart is showing, so each
 * tap on the button flips it.
 */
package com.dorraria.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dorraria.activity.fragment.S_XiazaiFragment_Bing;
import com.dorraria.activity.fragment.S_XiazaiFragment_Zhu;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

/**
 * 下载统计：柱状图和饼图切换；两个图从本界面的intent取"user"
 */
public class S_XiazaiActivity extends FragmentActivity {
	@ViewInject(R.id.switch_btn)
	private TextView switch_btn;

	private boolean zhu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.s_xiazai_layout);
		ViewUtils.inject(this);
		show(true);
	}

	@OnClick(R.id.switch_btn)
	public void onClick(View view) {
		show(!zhu);
	}

	private void show(boolean zhu) {
		this.zhu = zhu;
		// The label names the chart the next tap will show: while the bar chart is showing, the
		// button reads 饼图.
		switch_btn.setText(zhu ? "饼图" : "柱状图");
		// Each switch creates a new fragment, so the chart is rebuilt every time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, zhu ? new S_XiazaiFragment_Zhu() : new S_XiazaiFragment_Bing()).commit();
	}
}
