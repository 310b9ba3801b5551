/*
 * Shows the user from the launching intent (name, sign, optional photo) above three menu lists and
 * routes taps by the text of the tapped row. The static menu helper builds a list with one icon
 * for all rows, and SettingFragment uses it too. The title 个人资料 opens PersonalActivity. Every
 * other title opens Seeting2Activity with the title itself as "type", so changing a title string
 * changes the routing.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*设置：用户信息和菜单*/
public class SettingActivity extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.setting_userimg)
	private ImageView userimg;
	@ViewInject(R.id.setting_username)
	private TextView username;
	@ViewInject(R.id.setting_usernickname)
	private TextView usernickname;
	@ViewInject(R.id.setting_layout_menu_lv1)
	private ListView lv1;
	@ViewInject(R.id.setting_layout_menu_lv2)
	private ListView lv2;
	@ViewInject(R.id.setting_layout_menu_lv4)
	private ListView lv4;
	private UserInfo userinfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		ViewUtils.inject(this);
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		// userinfo must be present in the intent; none of these calls check it for null.
		username.setText(userinfo.getUserName());
		usernickname.setText(userinfo.getUserSign());
		// The photo is loaded only when its path is non-null and non-empty; otherwise the layout's
		// default image stays.
		if (userinfo.getUserPhoto() != null && !userinfo.getUserPhoto().equals("")) {
			new Common().BitmapPhoto(this, userinfo.getUserPhoto(), userimg);
		}
		menu(this, lv1, R.drawable.icon_profile, new String[] { "个人资料" }, this);
		menu(this, lv2, R.drawable.icon_marka, new String[] { "消息管理", "其他功能" }, this);
		menu(this, lv4, R.drawable.icon_account, new String[] { "管理中心" }, this);
	}

	// 菜单列表：图标和标题
	public static void menu(Context context, ListView lv, int icon, String[] titles,
			AdapterView.OnItemClickListener listener) {
		// Every row gets the same icon and only the title varies; an empty titles array gives an
		// empty list.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < titles.length; i++) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("icon", icon);
			row.put("title", titles[i]);
			rows.add(row);
		}
		lv.setAdapter(new SimpleAdapter(context, rows, R.layout.setting_menu_listview_item, new String[] { "icon", "title" },
				new int[] { R.id.setting_menu_listview_item_icon_iv, R.id.setting_menu_listview_item_title_tv }));
		// The listener is set per list, so a single listener can serve several lists.
		lv.setOnItemClickListener(listener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Routing reads the row's title rather than its position, because all three lists share
		// this listener and their positions overlap: position 0 is a different item in each list.
		String title = (String) ((Map<?, ?>) parent.getItemAtPosition(position)).get("title");
		Bundle bundle = new Bundle();
		Intent intent;
		if (title.equals("个人资料")) {
			intent = new Intent(this, PersonalActivity.class);
			bundle.putString("name", userinfo.getUserName());
			// This branch sets type to the string "1", while the other branch puts the tapped
			// title into type.
			bundle.putString("type", "1");
		} else {
			intent = new Intent(this, Seeting2Activity.class);
			bundle.putString("type", title);
		}
		// The user and the bundle travel as separate extras, and the receiving screens read them
		// under these two keys.
		startActivity(intent.putExtra("user", userinfo).putExtra("bundle", bundle));
	}
}
