/*
 * Backs a grid of emoji images with the caller's list. Each cell shows the emoji's drawable and
 * carries its model in the tag, so a click handler can tell which emoji was picked from the view
 * alone.
 */
package com.dorraria.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.solnotec.dorraria.R;

import java.util.ArrayList;

//表情网格：face_iv显示表情，tag里放它的MsgEmojiModle
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<MsgEmojiModle> list;

	public FaceAdapter(Context context, ArrayList<MsgEmojiModle> list) {
		this.context = context;
		// The list is kept by reference, so changes made by the caller appear after
		// notifyDataSetChanged.
		this.list = list;
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Cells are recycled; the image and the tag are both reset on every bind, so a reused
			// cell never keeps the previous emoji.
			convertView = LayoutInflater.from(context).inflate(R.layout.face_item, parent, false);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.face_iv);
		img.setImageResource(list.get(position).getId());
		img.setTag(list.get(position));
		return convertView;
	}
}
