/*
 * Application that publishes itself as a static instance, starts the universal image loader with
 * its default configuration, and holds the map of downloads in progress.
 */
package com.easemob.chatuidemo;

import android.app.Application;

import com.easemob.EMCallBack;
import com.example.file.mode.DownloadFile;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用的 Application：进行中的下载、图片加载器初始化、退出
 */
public class DemoApplication extends Application {
	private static DemoApplication instance;
	// 下载线程与界面线程共用
	private Map<String, DownloadFile> fileMap = new ConcurrentHashMap<String, DownloadFile>();

	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this runs.
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public Map<String, DownloadFile> getFileMap() {
		return fileMap;
	}

	/** 没有聊天服务，会话随之结束，直接回调成功 */
	public void logout(EMCallBack callback) {
		// The callback runs at once, on the caller's thread.
		callback.onSuccess();
	}
}
