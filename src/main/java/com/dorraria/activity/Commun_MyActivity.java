/*
 * Shows the signed-in user's saved forum entries in a list and lets them tick entries and delete
 * them. onCreate fetches the entries over HTTP and parses them with Gson into mycom, then seeds
 * isSelected with one unticked flag per entry id. The edit and select-all buttons rebuild
 * MyAdapter around the same mycom and isSelected, so tick state carries across rebuilds. Delete
 * walks isSelected on a worker thread and reports the success and error counts to the main-thread
 * handler, whose dialog restarts the activity so the list is fetched again.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.network.MyHouseDao;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Commun_MyActivity extends Activity implements AdapterView.OnItemClickListener,CompoundButton.OnCheckedChangeListener {
	@ViewInject(R.id.com_my_listview)
	private ListView listview;
	@ViewInject(R.id.loading)
	private LinearLayout loading;
	@ViewInject(R.id.isall)
	private Button isall;
	@ViewInject(R.id.bianji)
	public TextView bianji;
	static @ViewInject(R.id.delete)
	Button delete;
	/**
	 * Keyed by entry id (MyCom.getId), not by row position. The same map instance is handed to
	 * each MyAdapter, and the delete thread reads it.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private List<MyCom> mycom = new ArrayList<MyCom>();
	private MyAdapter myadapter;
	private Context context;
	private UserInfo userInfo;
	/**
	 * Created on the main thread when the activity is built, so the delete thread's message is
	 * handled there and can safely show a dialog.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what==1){
				@SuppressWarnings("unchecked")
				final Map<String,Integer> map=(Map<String, Integer>) msg.obj;
				// Example: four ticked, one DAO call returned "error", giving success=3 and
				// error=1, so the partial-deletion message is shown.
				if(map.get("error")>0){
					new AlertDialog.Builder(context)
					.setTitle("系统")
					.setMessage("部分删除成功，共删除("+String.valueOf(map.get("success"))+")个选项。"+String.valueOf(map.get("error"))+"个选项删除失败.")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							// The "user" extra has to be passed again because onCreate reads it to
							// build the request. Restarting reloads the list instead of removing
							// deleted rows locally.
							Intent intent=new Intent(context,Commun_MyActivity.class).putExtra("user", userInfo);
							startActivity(intent);
							finish();
						}
					}).show();
				}else {
					new AlertDialog.Builder(context)
					.setTitle("系统")
					.setMessage("删除成功，共删除("+String.valueOf(map.get("success"))+")个选项")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							Intent intent=new Intent(context,Commun_MyActivity.class).putExtra("user", userInfo);
							startActivity(intent);
							finish();
						}
					}).show();
				}
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_my);
		ViewUtils.inject(this);
		// Must be present, because its user id and type go straight into the request URL below.
		userInfo = (UserInfo) getIntent().getSerializableExtra("user");
		HttpUtils http = new HttpUtils();
		context = this;
		String url = "http://app.school.example/Mobile/ashx/UserHandler.ashx?xytid=20&userid="
				+ userInfo.getUserId2() + "&usertype="
				+ userInfo.getUserType() + "&pageIndex=1";
		// The failure callback is empty, so on a network error the loading view stays visible and
		// the list stays empty.
		http.send(HttpRequest.HttpMethod.POST, url,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// A body of exactly "[]" means no saved entries. In that case mycom stays empty,
				// no adapter is set and the loading view is not hidden.
				if(!responseInfo.result.equals("[]")){
					Gson gson=new Gson();
					// Replaces the empty initial list. Gson fills MyCom by matching JSON keys to
					// its field names, such as id, UserId and ForumID.
					mycom = gson.fromJson(responseInfo.result, new TypeToken<List<MyCom>>() {}.getType());
					for (int i = 0; i < mycom.size(); i++) {
						// Every id needs an entry, because MyAdapter.getView unboxes
						// isSelected.get(id) and a missing key would give null.
						isSelected.put(mycom.get(i).getId(), false);
					}
					// flag false hides the row checkboxes until edit mode is switched on.
					myadapter = new MyAdapter(mycom, context,false,isSelected);
					loading.setVisibility(View.GONE);
					listview.setAdapter(myadapter);
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// position indexes mycom directly, since mycom is the list backing the
							// adapter.
							String url="http://app.school.example/Mobile/show/show_fourm.aspx?fid="+mycom.get(position).getForumID();
							startActivity(new Intent(context,MyHouseContent.class).putExtra("url", url));
				
						}
					});
				}
			}
		});
	}
	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
	}

	@OnClick({ R.id.isall, R.id.delete ,R.id.com_my_menubtn,R.id.bianji})
	public void Onclicks(View v) {
		switch (v.getId()) {
		case R.id.isall:// 全选/全不选
			// The button's own label holds the toggle state. "全选" means nothing is bulk-selected
			// yet.
			if (isall.getText().equals("全选")) {
				for (int i = 0; i < mycom.size(); i++) {
					isSelected.put(mycom.get(i).getId(), true);
				}
				isall.setText("全不选");
				delete.setTextColor(Color.BLACK);
				delete.setClickable(true);
			} else {
				for (int i = 0; i < mycom.size(); i++) {
					isSelected.put(mycom.get(i).getId(), false);
				}
				isall.setText("全选");
				delete.setTextColor(Color.GRAY);
				delete.setClickable(false);
			}
			// The adapter is rebuilt with flag true so the rows redraw with the new ticks and
			// visible checkboxes, even when edit mode was off.
			myadapter = new MyAdapter(mycom, context, true, isSelected);
			listview.setAdapter(myadapter);
			break;
		case R.id.delete: {// 删除
			// Each deletion is a blocking DAO call, so the loop runs off the main thread and only
			// the counts return through the handler.
			new Thread(){
				@Override
				public void run() {
					Iterator<Integer> iterator = isSelected.keySet().iterator();
					int success = 0;
					int error = 0;
					while (iterator.hasNext()) {
						int key = iterator.next();
						// Every key is visited, but only ticked ones are deleted. Any returned
						// string other than "error" counts as a success.
						if (isSelected.get(key)) {
							if (MyHouseDao.DeleteHourseDao(key).equals("error")) {
								error++;
							} else {
								success++;
							}
						}
					}
					Map<String,Integer> map=new HashMap<String, Integer>();
					map.put("success", success);
					map.put("error", error);
					Message msg=new Message();
					msg.what=1;
					msg.obj=map;
					handler.sendMessage(msg);
				};
			}.start();
			break;
		}
		case R.id.com_my_menubtn:
			finish();
			break;
		case R.id.bianji:
			// The "编辑" label means not in edit mode. Entering edit mode shows the line layout and
			// checkboxes, and cancelling hides both again.
			if(bianji.getText().equals("编辑")){
				line.setVisibility(View.VISIBLE);
				bianji.setText("取消");
				myadapter = new MyAdapter(mycom, context, true, isSelected);
				listview.setAdapter(myadapter);
			}else {
				line.setVisibility(View.GONE);
				bianji.setText("编辑");
				myadapter = new MyAdapter(mycom, context, false, isSelected);
				listview.setAdapter(myadapter);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * One saved entry parsed from the server JSON. id keys isSelected and the delete call, ForumID
	 * builds the detail-page URL, and ForumImage is appended to the image path.
	 */
	class MyCom {
		private int id;
		private int UserId;
		private int usertype;
		private int ForumID;
		private String Fav_date;
		private String ForumTitle;
		private String ForumImage;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public int getUserId() {
			return UserId;
		}

		public void setUserId(int userId) {
			UserId = userId;
		}

		public int getUsertype() {
			return usertype;
		}

		public void setUsertype(int usertype) {
			this.usertype = usertype;
		}

		public int getForumID() {
			return ForumID;
		}

		public void setForumID(int forumID) {
			ForumID = forumID;
		}

		public String getFav_date() {
			return Fav_date;
		}

		public void setFav_date(String fav_date) {
			Fav_date = fav_date;
		}

		public String getForumTitle() {
			return ForumTitle;
		}

		public void setForumTitle(String forumTitle) {
			ForumTitle = forumTitle;
		}

		public String getForumImage() {
			return ForumImage;
		}

		public void setForumImage(String forumImage) {
			ForumImage = forumImage;
		}

		public MyCom(int id, int userId, int usertype, int forumID,
				String fav_date, String forumTitle, String forumImage) {
			super();
			this.id = id;
			UserId = userId;
			this.usertype = usertype;
			ForumID = forumID;
			Fav_date = fav_date;
			ForumTitle = forumTitle;
			ForumImage = forumImage;
		}

	}
	@ViewInject(R.id.com_my_menubtn)
	private ImageView com_my_menubtn;
	/**
	 * Layout shown only while in edit mode, toggled by the bianji branch of Onclicks.
	 */
	@ViewInject(R.id.communit_my_line)
	private LinearLayout line;
	/**
	 * flag decides checkbox visibility. isSelected is static, so every instance sees the map
	 * passed to the most recent constructor.
	 */
	static class MyAdapter extends BaseAdapter {
		List<MyCom> mycoms;
		private Context context;
		private Boolean flag;
		static HashMap<Integer, Boolean> isSelected;

		public MyAdapter(List<MyCom> MyComs, Context context, Boolean flag,
				HashMap<Integer, Boolean> isSelected2) {
			this.mycoms = MyComs;
			this.context = context;
			this.flag = flag;
			isSelected = isSelected2;
		}

		@Override
		public int getCount() {
			return mycoms.size();
		}

		@Override
		public Object getItem(int position) {
			return mycoms.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions. Selection is tracked by MyCom id in isSelected instead.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated only when no recycled view is offered. Recycled rows are fully
			// re-bound below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.com_my_listview, null);
			}
			TextView name = ViewHolder.get(convertView, R.id.com_my_list_name);
			TextView date = ViewHolder.get(convertView, R.id.com_my_list_date);
			ImageView img = ViewHolder.get(convertView, R.id.com_my_list_img);
			CheckBox check = ViewHolder.get(convertView, R.id.item_cb);

			date.setText(mycoms.get(position).getFav_date());
			name.setText(mycoms.get(position).getForumTitle());
			// A new BitmapUtils is made for every bound row and loads the image into img from the
			// entry's ForumImage name.
			BitmapUtils bitmap = new BitmapUtils(context);
			bitmap.display(
					img,
					"http://www.school.example/images/xj_tu_jiaoshi/"
							+ mycoms.get(position).getForumImage());
			if (flag) {
				check.setVisibility(View.VISIBLE);
			} else {
				check.setVisibility(View.GONE);
			}
			// The listener is cleared first. Otherwise setChecked on a recycled checkbox would
			// fire the previous row's listener and overwrite another id's flag.
			check.setOnCheckedChangeListener(null);
			if (isSelected.get(mycoms.get(position).getId())) {
				check.setChecked(true);
			} else {
				check.setChecked(false);
			}
			check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Ticking any row enables the delete button. Unticking only updates the map.
					if (isChecked) {
						isSelected.put(mycoms.get(position).getId(), true);
						delete.setTextColor(Color.BLACK);
						delete.setClickable(true);
					} else {
						isSelected.put(mycoms.get(position).getId(), false);
					}
				}
			});
			return convertView;
		}
	}
}
