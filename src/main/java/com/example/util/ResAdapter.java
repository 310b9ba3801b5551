/*
 * List adapter over maps of strings. Each row is inflated once from list_res and then reused as
 * convertView, filled from the map's keys, and its thumbnail is handed to ImageLoader.
 */
package com.example.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资源列表行：id(点击时读回)、标题、说明、时间、缩略图、点数
 */
public class ResAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<HashMap<String, String>> data;
	/**
	 * One loader per adapter; its memory cache lives as long as this adapter does.
	 */
	private ImageLoader imageLoader;

	public ResAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		this.data = data;
		inflater = LayoutInflater.from(activity);
		imageLoader = new ImageLoader(activity.getApplicationContext());
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return data.get(position);
	}

	public long getItemId(int position) {
		// The id is the position, not the map's "id" value; that value is placed in res_id
		// instead.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reused rows keep their views, so every field below is set on each call to overwrite the
		// previous item's values.
		View vi = convertView;
		if (vi == null) {
			vi = inflater.inflate(R.layout.list_res, null);
		}
		HashMap<String, String> song = data.get(position);
		((TextView) vi.findViewById(R.id.res_id)).setText(song.get("id"));
		((TextView) vi.findViewById(R.id.title)).setText(song.get("title"));
		((TextView) vi.findViewById(R.id.artist)).setText(song.get("artist"));
		((TextView) vi.findViewById(R.id.duration)).setText(song.get("duration"));
		// A point of "0" shows the free label; otherwise, for example, "5" shows as "5点".
		String point = song.get("point");
		((TextView) vi.findViewById(R.id.point_count)).setText("0".equals(point) ? "免费" : point + "点");
		// ImageLoader clears or replaces the picture at once, so a recycled row does not keep the
		// previous item's thumbnail.
		imageLoader.DisplayImage(song.get("thumb_url"), (ImageView) vi.findViewById(R.id.list_image));
		return vi;
	}
}
