/* Stand-in for the ResideMenu library's menu item: an icon and a title; the caller sets its click listener. */
package com.special.ResideMenu;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResideMenuItem extends LinearLayout {
	public ResideMenuItem(Context context, int icon, String title) {
		super(context);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(0, 20, 0, 20);
		ImageView image = new ImageView(context);
		image.setImageResource(icon);
		addView(image, new LayoutParams(60, 60));
		TextView text = new TextView(context);
		text.setText(title);
		text.setTextColor(Color.WHITE);
		text.setTextSize(18);
		text.setPadding(20, 0, 0, 0);
		addView(text);
	}
}
