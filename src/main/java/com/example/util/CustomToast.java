/*
 * Builds a Toast whose view is the custom_toast layout holding the given text; the caller still
 * has to call show.
 */
package com.example.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.solnotec.dorraria.R;

/**
 * 用 custom_toast 布局显示的 Toast
 */
public class CustomToast {

	public static Toast makeText(Context context, CharSequence text, int duration) {
		// The layout's root must be a TextView for this cast to succeed.
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		view.setText(text);
		Toast toast = new Toast(context);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
