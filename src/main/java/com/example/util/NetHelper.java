/*
 * Reads the active network from ConnectivityManager to tell whether it is connected and whether it
 * is Wi-Fi.
 */
package com.example.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetHelper {

	/** 是否有可用网络 */
	public static boolean IsHaveInternet(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network counts as offline.
		return info != null && info.isConnected();
	}

	/** 网络类型：1 Wi-Fi，2 移动网络，-1 无网络 */
	public static int getAPNType(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (info == null) {
			return -1;
		}
		// Any active type other than Wi-Fi returns 2, and connection state is not checked here.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
	}
}
