/*
 * Shows a list of contacts fetched from a remote handler and opens a chat with the one the user
 * taps. `initView` sends a GET request; its callback parses the JSON reply with Gson into `MeFuwu`
 * objects, installs `MyAdapter` on the list and hides the loading view. Each row shows the
 * contact's photo, loaded from a URL built from the entry's image name, and its department.
 * Tapping a row starts `ChatActivity` with that entry's phone number as the `userId` extra.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.activity.ChatActivity;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.ListViewUtil;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.List;

public class Me_Activity extends Activity implements AdapterView.OnItemClickListener{

	
	/**
	 * Replaced by the parsed list in the HTTP callback; the adapter gets this same list, so row n
	 * and `mes.get(n)` refer to the same entry.
	 */
	private List<MeFuwu> mes;
	@ViewInject(R.id.me_listview)
	private ListView listview;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	private MyAdapter myadapter;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.me_activity);
		ViewUtils.inject(this);
		this.context=this;
		initView();
		
	}
	
	public void initView()
	{
		// Empty until the response arrives; until then the list view has no adapter at all.
		this.mes=new ArrayList<MeFuwu>();
		new DataUtil().getRspGet("http://school-app.example/mobile/ashx/shengeHandler.ashx?state=e", new DataUtil.HttpCallBack() {
						
						@Override
						public void getHttpCallBack(String str) {
								Gson gson=new Gson();
								Log.v("str", str);
								// The `TypeToken` subclass keeps the generic type so Gson can
								// build a `List<MeFuwu>`; JSON keys are matched to the field names
								// `Name`, `Tel`, `Department` and `Img`.
								mes=gson.fromJson(str, new TypeToken<List<MeFuwu>>(){}.getType());
								myadapter=new MyAdapter(mes, context);
								listview.setAdapter(myadapter);
								loading.setVisibility(View.GONE);
								
								// Tapping an entry opens a chat with that contact's phone number as user id
								listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
																		View view, int position, long id) {
										// `position` indexes the list the adapter was built from,
										// so the tapped row's `Tel` becomes the chat's user id.
										startActivity((new Intent(getApplicationContext(),ChatActivity.class))
														.putExtra("userId", mes.get(position).getTel()));

								}
							});
								// Runs after the adapter is set, since the height is computed from
								// the rows that adapter produces.
								ListViewUtil.setListViewHeightBasedOnChildren(listview);
						}
			});
	}
	
	/**
	 * Item ids are simply positions, and the list passed in is used as is.
	 */
	class MyAdapter extends BaseAdapter{

		private List<MeFuwu> mes;
		private Context context;
		public MyAdapter(List<MeFuwu> mes,Context context)
		{
			this.mes=mes;
			this.context=context;
		}
		
		@Override
		public int getCount() {
			return mes.size();
		}

		@Override
		public Object getItem(int position) {
			return mes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused; a new one is inflated only when none is supplied.
			if(convertView==null)
			{
				convertView=LayoutInflater.from(context).inflate(R.layout.me_listview, null);
			}
			ImageView img=ViewHolder.get(convertView, R.id.me_userimg);
			// A new `BitmapUtils` is created for every row; the URL appends `Img` to the photo
			// base path, e.g. `a.jpg` gives `.../UserPhoto/a.jpg`.
			BitmapUtils bitmap=new BitmapUtils(context);
			bitmap.display(img, "http://school-app.example/UserPhoto/"+mes.get(position).getImg());
			TextView text=ViewHolder.get(convertView, R.id.me_bumen);
			text.setText(mes.get(position).getDepartment());
			return convertView;
		}
		
	}
	
	/**
	 * Filled by Gson from the response; `Name` is parsed but not shown by the adapter.
	 */
	class MeFuwu
	{
		private String Name;
		private String Tel;
		public String getName() {
			return Name;
		}
		public void setName(String name) {
			Name = name;
		}
		public String getTel() {
			return Tel;
		}
		public void setTel(String tel) {
			Tel = tel;
		}
		public String getDepartment() {
			return Department;
		}
		public void setDepartment(String department) {
			Department = department;
		}
		public String getImg() {
			return Img;
		}
		public void setImg(String img) {
			Img = img;
		}
		private String Department;
		private String Img;
	
		
		public MeFuwu(String name,String tel,String department,String img)
		{
			this.Name=name;
			this.Tel=tel;
			this.Department=department;
			this.Img=img;
		}
	}

	/**
	 * Not registered anywhere; taps are handled by the anonymous listener set in `initView`.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	
	}
}
