/*
 * Binds a list of forum posts to list rows, showing title, image, date, view count and id, plus
 * two counts also refreshed from the server. Each getView call sends two GET requests keyed by the
 * post's ForumID: the xytid=34 reply fills the shoucang view and the xytid=35 reply fills the
 * pinglun view. Each view is tagged with its request URL so a reply that arrives after the row has
 * been recycled for another post is ignored. Until a reply arrives, the rows show the counts
 * already held in the list.
 */
package com.dorraria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorraria.entity.Communitys;
import com.dorraria.utils.DataUtil;
import com.dorraria.utils.DateCommon;
import com.dorraria.utils.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.solnotec.dorraria.R;

import java.util.LinkedList;

public class CommunityAdapter extends BaseAdapter{
	private LinkedList<Communitys> linkedList;
	private LayoutInflater mInflater;
	private Context context;
	public CommunityAdapter(LinkedList<Communitys> linkedList,Context context){
		mInflater = LayoutInflater.from(context);
		this.linkedList = linkedList;
		this.context = context;
	}
	@Override
	public int getCount() {
		return linkedList.size();
	}

	@Override
	public Object getItem(int position) {
		return linkedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the row position, not the ForumID.
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView =mInflater.inflate(R.layout.community_layout,null);
		}
		TextView community_id=ViewHolder.get(convertView, R.id.community_id);
		ImageView community_img=ViewHolder.get(convertView, R.id.community_img);
		final TextView community_liulan=ViewHolder.get(convertView, R.id.community_liulan);
		final TextView community_pinglun=ViewHolder.get(convertView, R.id.community_pinglun);
		final TextView community_shoucang=ViewHolder.get(convertView, R.id.community_shoucang);
		// The URL doubles as the row's identity for the late-reply check, which is why it is set
		// as the tag before the request starts.
		String url="http://xyt.campusapp.example//Mobile/ashx/UserHandler.ashx?xytid=34&ForumID="+linkedList.get(position).getForumID();
		community_shoucang.setTag(url);// 行被复用后，迟到的结果不再写入
		new DataUtil().getRspGet(url, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				if (url.equals(community_shoucang.getTag())) community_shoucang.setText(result);
			}
		});
		String url2="http://xyt.campusapp.example/Mobile/ashx/UserHandler.ashx?xytid=35&ForumID="+linkedList.get(position).getForumID();
		// Same guard for the second count: a new getView on this row replaces the tag, so the
		// older reply no longer matches.
		community_pinglun.setTag(url2);
		new DataUtil().getRspGet(url2, new DataUtil.HttpCallBack() {
			
			@Override
			public void getHttpCallBack(String result) {
				if (url2.equals(community_pinglun.getTag())) community_pinglun.setText(result);
			}
		});
		TextView community_name=ViewHolder.get(convertView, R.id.community_name);
		TextView community_date=ViewHolder.get(convertView, R.id.community_date);
		community_name.setText(linkedList.get(position).getForumTitle());
		// A BitmapUtils is created on each bind; display loads the post's image file name from the
		// image host into the row.
		BitmapUtils bUtils=new BitmapUtils(context);
		bUtils.display(community_img, "http://img.campusapp.example/images/xj_tu_jiaoshi/"+linkedList.get(position).getForumImage());
		community_date.setText(DateCommon.GetTime(linkedList.get(position).getShijian()));
		community_liulan.setText(String.valueOf(linkedList.get(position).getOnClickCount()));
		// These local counts are set after both requests start, so they show first and the server
		// replies overwrite them whenever they arrive and the tag still matches.
		community_pinglun.setText(String.valueOf(linkedList.get(position).getUserWrong()));
		community_shoucang.setText(String.valueOf(linkedList.get(position).getUserGood()));
		community_id.setText(String.valueOf(linkedList.get(position).getForumID()));
		return convertView;
	}

}
