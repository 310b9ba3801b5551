/*
 * ResAdapter for exam papers: each row is filled the usual way and then its point count view is
 * hidden.
 */
package com.example.util;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 试卷列表行：与资源行相同，但没有点数
 */
public class PaperAdapter extends ResAdapter {

	public PaperAdapter(Activity activity, ArrayList<HashMap<String, String>> data) {
		super(activity, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = super.getView(position, convertView, parent);
		// Hidden after the parent sets its text, on every call, so recycled rows stay hidden too.
		vi.findViewById(R.id.point_count).setVisibility(View.GONE);
		return vi;
	}
}
