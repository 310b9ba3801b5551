/*
 * Shows a pageable list of teacher score records for the signed-in user, fetched as JSON from a
 * campus web handler. The first page is requested when the view is built, pull-down refresh
 * requests page 1 again, and load-more asks for page index. Each HTTP callback parses the body
 * with Gson and posts the list to mUIHandler, which alone changes teachers and tells both the
 * adapter and PullDownView that the operation finished. MyAdapter draws each record and sends a
 * further per-row request to fill in the teacher's name and photo, decoded as UserCla.
 */
package com.dorraria.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.PullRefresh.PullDownView;
import com.dorraria.utils.ViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solnotec.dorraria.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 家长查询老师评分结果界面
 * */
public class TeacherQueryFragment extends Fragment implements PullDownView.OnPullDownListener{
	private Context context;
	private PullDownView mPullDownView;
	private ListView mListView;
	/**
	 * Next page number for onMore. It starts at 2 because loadDate and onRefresh always fetch page
	 * 1, and it only advances after a load-more response has been handled.
	 */
	private int index=2;

	private MyAdapter adapter;
	private ListView listview;
	private UserInfo userinfo;
	
	private static final int WHAT_DID_LOAD_DATA = 0;
	private static final int WHAT_DID_REFRESH = 1;
	private static final int WHAT_DID_MORE = 2;
	/**
	 * Backing list shared by reference with MyAdapter, so changes made here appear after
	 * notifyDataSetChanged. It is only changed inside mUIHandler.
	 */
	private LinkedList<TeacherOne> teachers=new LinkedList<TeacherOne>();
	/**
	 * Created with no Looper argument, so it is bound to the thread that constructs the fragment.
	 * HTTP callbacks pass their results over by message, so the list and adapter are touched only
	 * on that thread.
	 */
	private Handler mUIHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			switch(msg.what) {
			case WHAT_DID_LOAD_DATA:	
				if (msg.obj != null) { // 有数据则显示数据, 没有数据则自动显示正在加载...
					List<TeacherOne> moreData = (List<TeacherOne>) msg.obj;
					if(!moreData.isEmpty()){
						teachers.addAll(moreData);
						adapter.notifyDataSetChanged();
					}
				}
				// Called whether or not data arrived, so the pull view always leaves its loading
				// state.
				mPullDownView.notifyDidLoad();
				break;
			case WHAT_DID_REFRESH:
				if (msg.obj != null) {
					LinkedList<TeacherOne> moreData = (LinkedList<TeacherOne>) msg.obj;
					if(!moreData.isEmpty()){
						// Replaces entries by position instead of clearing the list. With 15 items
						// shown and 10 returned, items 0 to 9 are overwritten and items 10 to 14
						// stay. With 3 shown and 10 returned, 3 are replaced and 7 are appended.
						for (int i = 0;i < moreData.size();i ++)
						{
							if (i < teachers.size()) teachers.set(i, moreData.get(i)); else teachers.add(moreData.get(i));
						}
						adapter.notifyDataSetChanged();
					}
				}
				mPullDownView.notifyDidRefresh();
				break;
			case WHAT_DID_MORE:
				List<TeacherOne> moreData3 = (List<TeacherOne>) msg.obj;
				// The null check in the loop condition lets a null page skip appending while the
				// adapter and pull view are still notified.
				for (int i = 0; moreData3 != null && i < moreData3.size(); i++) {
					teachers.addLast(moreData3.get(i));
				}
				adapter.notifyDataSetChanged();
				// Advances even when the page was null or empty, so the next load-more asks for
				// the following page index.
				index++;
				mPullDownView.notifyDidMore();
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.teacher_fragment_query, container, false);
		context = super.getActivity();
		initView(view);
		return view;
	}

	/**
	 * 初始化控件
	 * */
	@SuppressWarnings("deprecation")
	public void initView(View v) {
		// The hosting activity's intent must carry a UserInfo under "user", because loadDate,
		// onRefresh and onMore all read it to build their request.
		userinfo = (UserInfo) getActivity().getIntent()
				.getSerializableExtra("user");
		mPullDownView = (PullDownView) v.findViewById(R.id.teacher_query_list);
		mPullDownView.setOnPullDownListener(this);
		mListView = mPullDownView.getListView();
		adapter = new MyAdapter(context,teachers);
		mListView.setAdapter(adapter);
		mPullDownView.enableAutoFetchMore(true, 1);
		//初始化加载原始数据
		this.loadDate();
	}
	/**
	 * 从网络获取数据
	 **/
	public void loadDate(){
		String admin="http://app.campus.example/Mobile/ashx/UserHandler.ashx?xytid=17&schoolid=";
		// The schoolid parameter takes User_ParentId when it is nonzero, otherwise the user's own
		// UserID. onRefresh and onMore pick the id the same way.
		if(userinfo.getUser_ParentId()==0){
			admin+=userinfo.getUserID()+"&pageIndex=1";
		}else{
			admin+=userinfo.getUser_ParentId()+"&pageIndex=1";
		}
		DataUtil data = new DataUtil();
		data.getRspGet(admin, new DataUtil.HttpCallBack() {
			public void getHttpCallBack(String result) {
				Gson gson = new Gson();
				// A body that Gson parses to null is still posted, and the handler treats null as
				// no new data.
				List<TeacherOne> load = gson.fromJson(result,
						new TypeToken<List<TeacherOne>>() {
						}.getType());
				 // obtainMessage targets mUIHandler, so sendToTarget delivers the parsed list to
				 // its handleMessage under the load-data code.
				 Message msg = mUIHandler.obtainMessage(WHAT_DID_LOAD_DATA);
                 msg.obj = load;
                 msg.sendToTarget();
			}
		});
	}

	/**
	 * 下拉刷新
	 */
	public void onRefresh() {
		String admin="http://app.campus.example/Mobile/ashx/UserHandler.ashx?xytid=17&schoolid=";
		if(userinfo.getUser_ParentId()==0){
			admin+=userinfo.getUserID()+"&pageIndex=1";
		}else{
			admin+=userinfo.getUser_ParentId()+"&pageIndex=1";
		}
		DataUtil data = new DataUtil();
		data.getRspGet(admin, new DataUtil.HttpCallBack() {
			public void getHttpCallBack(String result) {
				Gson gson = new Gson();
				// Parsed as a LinkedList because the WHAT_DID_REFRESH branch casts msg.obj to
				// LinkedList.
				LinkedList<TeacherOne> load = gson.fromJson(result,
						new TypeToken<LinkedList<TeacherOne>>() {
						}.getType());
		           Message msg = mUIHandler.obtainMessage(WHAT_DID_REFRESH);
		           msg.obj = load;
		           msg.sendToTarget();
			}
		});
		
	}
	/**
	 * 加载更多
	 */
	public void onMore() {
		String admin="http://app.campus.example/Mobile/ashx/UserHandler.ashx?xytid=17&schoolid=";
		if(userinfo.getUser_ParentId()==0){
			// Uses the current index. The field is only incremented once the response reaches the
			// handler.
			admin+=userinfo.getUserID()+"&pageIndex="+index;
		}else{
			admin+=userinfo.getUser_ParentId()+"&pageIndex="+index;
		}
		DataUtil data = new DataUtil();
		data.getRspGet(admin, new DataUtil.HttpCallBack() {
			public void getHttpCallBack(String result) {
				Gson gson = new Gson();
				List<TeacherOne> load = gson.fromJson(result,
						new TypeToken<List<TeacherOne>>() {
						}.getType());
		           Message msg = mUIHandler.obtainMessage(WHAT_DID_MORE);
		           msg.obj = load;
		           msg.sendToTarget();
			}
		});
	}
	//教师所有的评分
	class TeacherOne {
		/**
		 * Gson fills these fields by matching their names to the JSON keys, so a renamed field
		 * would keep its default value.
		 */
		private int FeedBackId;
		private int UserId;
		private int UserTypeId;
		private int SchoolId;
		private int Score;
		private String FeedBackValue;
		private String FeedBackDate;
		public int getFeedBackId() {
			return FeedBackId;
		}
		public void setFeedBackId(int feedBackId) {
			FeedBackId = feedBackId;
		}
		public int getUserId() {
			return UserId;
		}
		public void setUserId(int userId) {
			UserId = userId;
		}
		public int getUserTypeId() {
			return UserTypeId;
		}
		public void setUserTypeId(int userTypeId) {
			UserTypeId = userTypeId;
		}
		public int getSchoolId() {
			return SchoolId;
		}
		public void setSchoolId(int schoolId) {
			SchoolId = schoolId;
		}
		public int getScore() {
			return Score;
		}
		public void setScore(int score) {
			Score = score;
		}
		public String getFeedBackValue() {
			return FeedBackValue;
		}
		public void setFeedBackValue(String feedBackValue) {
			FeedBackValue = feedBackValue;
		}
		public String getFeedBackDate() {
			return FeedBackDate;
		}
		public void setFeedBackDate(String feedBackDate) {
			FeedBackDate = feedBackDate;
		}
		public TeacherOne(int feedBackId, int userId, int userTypeId,
				int schoolId, int score, String feedBackValue,
				String feedBackDate) {
			super();
			FeedBackId = feedBackId;
			UserId = userId;
			UserTypeId = userTypeId;
			SchoolId = schoolId;
			Score = score;
			FeedBackValue = feedBackValue;
			FeedBackDate = feedBackDate;
		}
	}
	/**
	 * 显示老师的评分列表
	 */
	class MyAdapter extends BaseAdapter {

		private Context context;
		/**
		 * Same list instance as the fragment's teachers, so getCount and getView reflect the
		 * handler's updates.
		 */
		private List<TeacherOne> teachers;
		public MyAdapter(Context context, List<TeacherOne> teachers) {
			this.context = context;
			this.teachers = teachers;
		}

		@Override
		public int getCount() {
			return teachers.size();
		}

		@Override
		public Object getItem(int position) {
			return teachers.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.teacher_fragment_query_list, null);
			}

			// The views are final so the asynchronous callback below can write the name and photo
			// into them.
			final TextView name = ViewHolder.get(convertView,
					R.id.teacher_list_name);
			final TextView count = ViewHolder.get(convertView,
					R.id.teacher_list_count);
			final ImageView image = ViewHolder
					.get(convertView, R.id.teacher_list_pic);
			final TextView data1=ViewHolder.get(convertView, R.id.data1);
			final TextView data2=ViewHolder.get(convertView, R.id.data2);
			String iconget = "http://app.campus.example/Mobile/ashx/shengeHandler.ashx?state=b&UserID="
						+ teachers.get(position).getUserId();
			// Tags the name view with this row's request URL. When the view is recycled for
			// another row, the tag changes and the tag check in the callback drops the stale
			// reply.
			name.setTag(iconget);
				DataUtil data = new DataUtil();
				data.getRspGet(iconget, new DataUtil.HttpCallBack() {
					@Override
					public void getHttpCallBack(String result) {
						// A body of "0" means no user data, so the row's name and photo are left
						// as they are.
						if(!result.equals("0") && iconget.equals(name.getTag())){
							Gson gson = new Gson();
							 UserCla user=gson.fromJson(result,UserCla.class);
							 Log.v("userName",user.getUserName());
							 name.setText(user.getUserName());
							Common common=new Common();
							common.BitmapPhoto(context, user.getUserPhoto(), image);							
						}				
					}
				});
			// Only the text before the first space of FeedBackDate is passed to the two Common
			// formatters, which fill the two date views.
			data1.setText(Common.date1s(teachers.get(position).getFeedBackDate().split(" ")[0]));
			data2.setText(Common.date2s(teachers.get(position).getFeedBackDate().split(" ")[0]));
			// The score is concatenated with an empty string so setText receives a String. A bare
			// int would be taken as a resource id.
			count.setText(teachers.get(position).getScore()+"");
			return convertView;
		}

	}
	//用户类
		class UserCla {
		
			/**
			 * Filled by Gson from the per-row response. Only UserName and UserPhoto are read here.
			 */
			private int UserID;
			private String UserName;
			private String UserReName;
			private String UserPhoto;
			private String UserSign;
			public int getUserID() {
				return UserID;
			}
			public void setUserID(int userID) {
				UserID = userID;
			}
			public String getUserName() {
				return UserName;
			}
			public void setUserName(String userName) {
				UserName = userName;
			}
			public String getUserReName() {
				return UserReName;
			}
			public void setUserReName(String userReName) {
				UserReName = userReName;
			}
			public String getUserPhoto() {
				return UserPhoto;
			}
			public void setUserPhoto(String userPhoto) {
				UserPhoto = userPhoto;
			}
			public String getUserSign() {
				return UserSign;
			}
			public void setUserSign(String userSign) {
				UserSign = userSign;
			}
			public UserCla(int userID, String userName, String userReName,
					String userPhoto, String userSign) {
				super();
				UserID = userID;
				UserName = userName;
				UserReName = userReName;
				UserPhoto = userPhoto;
				UserSign = userSign;
			}
			
		}

	

}
