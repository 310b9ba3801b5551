/*
 * One shared list of activities; exit finishes each registered activity and then empties the list.
 */
package com.example.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开的 Activity，退出时一并关闭
 */
public class ExitManager {
	private static ExitManager instance = new ExitManager();
	private List<Activity> activityList = new LinkedList<Activity>();

	public static ExitManager getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		// Entries are never removed one by one, so finished activities stay listed until exit.
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
