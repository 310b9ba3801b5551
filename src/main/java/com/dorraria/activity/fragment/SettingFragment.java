/*
 * Fills one menu list through SettingActivity.menu, using one of two fixed title sets chosen by
 * "type" in the host activity's "bundle" extra, and opens the screen at the tapped position.
 * screens and the title array are built in the same branch and must keep the same length and
 * order, because onItemClick indexes screens by row position.
 */
package com.dorraria.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorraria.activity.Admin_Activity;
import com.dorraria.activity.CamActivity;
import com.dorraria.activity.Me_Activity;
import com.dorraria.activity.OrderActivity;
import com.dorraria.activity.S_XiazaiActivity;
import com.dorraria.activity.SettingActivity;
import com.dorraria.activity.TeacherActivity;
import com.dorraria.entity.UserInfo;
import com.solnotec.dorraria.R;
import com.zhy.imageloader.FanKui_Activity;

/*其他功能、管理中心：打开各自的界面*/
public class SettingFragment extends Fragment implements AdapterView.OnItemClickListener {
	private UserInfo userinfo;
	private Class<?>[] screens;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting2_layout, container, false);
		// The user comes from the host activity's intent, so this fragment depends on how that
		// activity was started.
		userinfo = (UserInfo) getActivity().getIntent().getSerializableExtra("user");
		ListView lv = (ListView) view.findViewById(R.id.setting_layout_menu_lv2);
		// Requires the host intent to carry a bundle whose type is non-null. Only the exact title
		// 管理中心 selects the three admin screens; any other value gets the four-item set.
		if (getActivity().getIntent().getBundleExtra("bundle").getString("type").equals("管理中心")) {
			screens = new Class<?>[] { Admin_Activity.class, S_XiazaiActivity.class, TeacherActivity.class };
			SettingActivity.menu(getActivity(), lv, R.drawable.icon_account, new String[] { "教务管理", "下载统计", "教师评价" }, this);
		} else {
			screens = new Class<?>[] { Me_Activity.class, FanKui_Activity.class, CamActivity.class, OrderActivity.class };
			SettingActivity.menu(getActivity(), lv, R.drawable.icon_settings, new String[] { "服务", "意见反馈", "活动", "套餐订购" }, this);
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// For example, under 管理中心 a tap on the second row (position 1) opens S_XiazaiActivity,
		// with the same user passed on.
		startActivity(new Intent(getActivity(), screens[position]).putExtra("user", userinfo));
	}
}
