/* Stand-in for the ResideMenu library: a side menu behind the activity, opened by a swipe from the screen's edge. */
package com.special.ResideMenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ResideMenu extends FrameLayout {
	public interface OnMenuListener {
		void openMenu();

		void closeMenu();
	}

	/** The left (0) and right (1) menus; the activity's own views lie over them. */
	private final LinearLayout[] menus = new LinearLayout[2];
	private View activityView;
	private OnMenuListener listener;
	private float scale = 0.5f, downX;
	private int disabled = -1, open = -1, edge = -1, mode;
	/** What the current gesture does: reaches the views, closes the open menu, or opened it. */
	private static final int PASS = 0, CLOSING = 1, OPENING = 2;

	public ResideMenu(Activity activity) {
		super(activity);
		for (int i = 0; i < 2; i++) {
			menus[i] = new LinearLayout(activity);
			menus[i].setOrientation(LinearLayout.VERTICAL);
			menus[i].setGravity(Gravity.CENTER_VERTICAL);
			menus[i].setPadding(30, 0, 30, 0);
			menus[i].setVisibility(INVISIBLE);
			addView(menus[i], new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, i == 0 ? Gravity.LEFT : Gravity.RIGHT));
		}
	}

	public void setBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** Puts the menu between the window and the activity's views. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		activityView = decor.getChildAt(0);
		decor.removeViewAt(0);
		// the window's background goes along, so the activity's views stay opaque as they shrink
		if (activityView.getBackground() == null) activityView.setBackground(decor.getBackground().getConstantState().newDrawable());
		addView(activityView);
		decor.addView(this, 0, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenuListener(OnMenuListener listener) {
		this.listener = listener;
	}

	public void setSwipeDirectionDisable(int direction) {
		disabled = direction;
	}

	public void setScaleValue(float scale) {
		this.scale = scale;
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		menus[direction].addView(item);
	}

	/**
	 * This jumps straight to the open state and is private; the library's openMenu is public and
	 * animates.
	 */
	private void openMenu(int direction) {
		open = direction;
		menus[direction].setVisibility(VISIBLE);
		// the activity's views shrink towards the other side, uncovering the menu
		activityView.setPivotX(direction == 0 ? 0 : getWidth());
		activityView.setPivotY(getHeight() / 2f);
		activityView.setScaleX(scale);
		activityView.setScaleY(scale);
		activityView.setTranslationX(direction == 0 ? getWidth() * scale : -getWidth() * scale);
		if (listener != null) listener.openMenu();
	}

	/**
	 * The views are restored at once, without the library's animation.
	 */
	public void closeMenu() {
		if (open < 0) return;
		menus[open].setVisibility(INVISIBLE);
		open = -1;
		activityView.setScaleX(1);
		activityView.setScaleY(1);
		activityView.setTranslationX(0);
		if (listener != null) listener.closeMenu();
	}

	/** Opens a menu on a swipe from its edge; while one is open, a tap on the activity's views closes it. */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		int width = getWidth();
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = x;
			mode = open >= 0 && (open == 0 ? x >= width * scale : x <= width * (1 - scale)) ? CLOSING : PASS;
			edge = open >= 0 ? -1 : x < width / 10 ? 0 : x > width * 9 / 10 ? 1 : -1;
		}
		if (mode == PASS && ev.getAction() == MotionEvent.ACTION_MOVE && edge >= 0 && edge != disabled
				&& (edge == 0 ? x - downX : downX - x) > width / 5) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
			openMenu(edge);
			mode = OPENING;
		}
		if (mode == PASS) return super.dispatchTouchEvent(ev);
		if (mode == CLOSING && ev.getAction() == MotionEvent.ACTION_UP) closeMenu();
		return true;
	}
}
