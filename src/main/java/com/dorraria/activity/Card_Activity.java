/*
 * Switches one fragment container between two tab fragments and opens Add_Card_Activity from the
 * add button. The user read from the launching intent under "user" is passed on to that screen
 * unchanged. Views must be injected before show(true) runs, since show styles the two tab
 * TextViews.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorraria.activity.fragment.Card_My_Fragment;
import com.dorraria.activity.fragment.Card_Py_Fragment;
import com.dorraria.entity.UserInfo;
import com.easemob.chatuidemo.activity.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;
import com.zhy.imageloader.Add_Card_Activity;

/**
 * 校长信箱：全部信件和回复我的
 */
public class Card_Activity extends BaseActivity {
	// 发表新信件后由Add_Card_Activity关闭
	public static Activity activity;

	@ViewInject(R.id.card_py)
	private TextView card_py;
	@ViewInject(R.id.card_my)
	private TextView card_my;

	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_layout);
		activity = this;
		// May be null when the launching intent carries no "user" extra; the value is only passed
		// on here, never read.
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		ViewUtils.inject(this);
		// Opens on the first tab; without the inject call above, card_py and card_my would still
		// be null at this point.
		show(true);
	}

	@OnClick({ R.id.card_py, R.id.card_my, R.id.card_add_btn })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.card_py:
			show(true);
			break;
		case R.id.card_my:
			show(false);
			break;
		case R.id.card_add_btn:
			startActivity(new Intent(this, Add_Card_Activity.class).putExtra("user", userinfo));
			break;
		}
	}

	// 选中的标签蓝底白字
	private void show(boolean py) {
		card_py.setBackgroundColor(py ? Color.parseColor("#00b3fe") : Color.WHITE);
		card_py.setTextColor(py ? Color.WHITE : Color.GRAY);
		card_my.setBackgroundColor(py ? Color.WHITE : Color.parseColor("#00b3fe"));
		card_my.setTextColor(py ? Color.GRAY : Color.WHITE);
		// replace is given a new fragment on every tap, so tapping the tab that is already
		// selected rebuilds its fragment and drops whatever the old one had loaded.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.card_fargment, py ? new Card_Py_Fragment() : new Card_My_Fragment()).commit();
	}
}
