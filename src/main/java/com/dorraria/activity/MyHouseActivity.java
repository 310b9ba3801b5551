/*
 * Queries one count for the user from the launching intent on a worker thread and shows it as the
 * only row of a list. Tapping that row opens Commun_MyActivity with the same user. The result
 * reaches a main-thread Handler, which builds the adapter, so the list stays empty until the query
 * returns.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.dorraria.entity.UserInfo;
import com.dorraria.network.CommantyManager;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*我的收藏：按类别列出收藏数，目前只有社区帖子*/
public class MyHouseActivity extends Activity implements AdapterView.OnItemClickListener {
	@ViewInject(R.id.my_house_listview)
	private ListView listview;
	private UserInfo userinfo;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A new row list is built for each message, and msg.obj goes into the row unchanged.
			// SimpleAdapter shows it through toString, and shows an empty string when it is null.
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("name", "社区");
			row.put("title", "收藏的帖子");
			row.put("count", msg.obj);
			rows.add(row);
			// The from and to arrays pair by index: name, title and count fill the three TextViews
			// in that order.
			listview.setAdapter(new SimpleAdapter(MyHouseActivity.this, rows, R.layout.my_house_listview,
					new String[] { "name", "title", "count" },
					new int[] { R.id.my_house_list_name, R.id.my_house_list_title, R.id.my_house_list_count }));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_house);
		ViewUtils.inject(this);
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		listview.setOnItemClickListener(this);
		new Thread() {
			public void run() {
				// userinfo must be non-null here, because getUserID is called on it inside the
				// worker thread.
				handler.obtainMessage(0, CommantyManager.queryCommanty(userinfo.getUserID())).sendToTarget();
			}
		}.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is ignored because the list only ever has one row.
		startActivity(new Intent(this, Commun_MyActivity.class).putExtra("user", userinfo));
	}
}
