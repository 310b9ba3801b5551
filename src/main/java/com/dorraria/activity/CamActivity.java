/*
 * Lists activities from a fixed set of five sample Cam entries, shown through the inner MyAdapter.
 * onCreate fills cams, attaches the adapter and registers this class as the item-click listener.
 * Clicking a row, or a row's sign-up text, opens Cam_DetailedActivity with no extras, so the
 * detail screen cannot tell which entry was chosen.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.entity.Cam;
import com.dorraria.utils.ViewHolder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 * 
 */
public class CamActivity extends Activity implements AdapterView.OnItemClickListener {
	// 标题栏按钮
	@ViewInject(R.id.cam_menubtn)
	private ImageView menubtn;
	// END

	// Listview控件
	@ViewInject(R.id.cam_listview)
	private ListView listview;
	// END

	// 存放活动类
	private List<Cam> cams = new ArrayList<Cam>();
	// END

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.campaign);
		ViewUtils.inject(this);

		// Sample entries; the adapter holds this same list reference rather than a copy of the
		// elements.
		cams.add(new Cam(1, "测试标题111111111", "测试内容啊哈", "Url_img地址", 150, R.drawable.shequ));
		cams.add(new Cam(2, "测试标题222222222", "测试内容啊哈", "Url_img地址", 150, R.drawable.shequ2));
		cams.add(new Cam(3, "测试标题333333333", "测试内容啊哈", "Url_img地址", 150, R.drawable.shequ3));
		cams.add(new Cam(4, "测试标题444444444", "测试内容啊哈", "Url_img地址", 150, R.drawable.shequ4));
		cams.add(new Cam(5, "测试标题555555555", "测试内容啊哈", "Url_img地址", 150, R.drawable.shequ5));

		MyAdapter myadapter = new MyAdapter(cams, this);
		listview.setAdapter(myadapter);
		listview.setOnItemClickListener(this);
	}

	/**
	 * listview的被点击事件
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// Position and id are ignored, so every row opens the same detail screen.
		startActivity(new Intent(this, Cam_DetailedActivity.class));
	}

	public class MyAdapter extends BaseAdapter {

		private List<Cam> cams;
		private Context context;

		public MyAdapter(List<Cam> data, Context context) {
			this.cams = data;
			this.context = context;
		}

		public int getCount() {
			return cams.size();
		}

		public Object getItem(int position) {
			return cams.get(position);
		}

		public long getItemId(int position) {
			// Row ids are simply positions, so they change if the list is reordered.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Row views are recycled. Inflation happens only when no view is offered for reuse,
			// and the parent is null.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.campaign_listview, null);
			}

			// 标题
			TextView title = (TextView) ViewHolder.get(convertView, R.id.cam_listview_title);
			// 图片
			ImageView img = (ImageView) ViewHolder.get(convertView, R.id.cam_listview_img);
			// 立即报名
			TextView btn = (TextView) ViewHolder.get(convertView, R.id.cam_listview_btn);
			// 收藏
			TextView shoucang = (TextView) ViewHolder.get(convertView, R.id.cam_listview_shoucang);
			// 报名人数
			TextView renshu = (TextView) ViewHolder.get(convertView, R.id.cam_listview_renshu);
			// 评论
			TextView pinglun = (TextView) ViewHolder.get(convertView, R.id.cam_listview_pinglun);

			// Only the title is bound from the item. The other looked-up views keep whatever the
			// layout or a recycled row left in them.
			title.setText(cams.get(position).getTitle());
			// A new listener replaces the old one on each bind, so a recycled row never opens with
			// a stale handler.
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					startActivity(new Intent(CamActivity.this, Cam_DetailedActivity.class));
				}
			});

			return convertView;
		}
	}
}
