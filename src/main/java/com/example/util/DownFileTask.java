package com.example.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载内容相关
 * 
 * */
public class DownFileTask {

	private int fileSize;
	private DownloadFile downloadFile;
	private Map<String, DownloadFile> fileMap;
	boolean isDown;
	private Context context;

	private Message msg;
	private String fileName = "";
	private String url = "";
	private String path = "";
	private String formt = "";
	private ProgressDialog pdialog;
	private Handler progressBarHandler = new Handler();
	private ExecutorService executorService;
	private int thrend = 5;
	private String ID;
	private int Stype;
	private SharedPreferences sp;

	public DownFileTask(Context context, String path, String fileName, String formt, String url, String ID, Map<String, DownloadFile> fileMap, int stype) {
		this.context = context;
		this.url = url;
		this.path = path;
		this.fileName = fileName;
		this.formt = formt;
		isDown = true;
		this.fileMap = fileMap;
		downloadFile = new DownloadFile();
		this.ID = ID;
		this.Stype = stype;
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);// 读取设置信息
		// Pool size comes from setting set_06, default 5; a value below 1 makes newFixedThreadPool
		// throw.
		this.thrend = sp.getInt("set_06", 5);
		executorService = Executors.newFixedThreadPool(thrend); // 创建线程池，线程数取自设置，默认5个
	}

	/**
	 * getTitle
	 * 
	 * @return String
	 * */
	public String getTitle() {
		return this.fileName;
	}

	/**
	 * ExecutorService
	 * ExecutorService是进行异步请求任务的，submit方法就相当于执行了new Thread(Runnable).start()
	 * */
	public void ExecutorService() {
		// Each call queues another download of the same url into the same file path.
		executorService.submit(new DownFileThread());
	}

	public class DownFileThread implements Runnable {
		final Runnable downloadComplete = new Runnable() {
			@Override
			public void run() {
				downloadFile.setDownloadState("finished");// 修改下载完成状态
				DownHistoryAdapter downManager = new DownHistoryAdapter(context); // 下载历史数据库操作
				Boolean notInHistory = downManager.ck_DOWN_HISTORY_BY_RESID(downloadFile.getId(), downloadFile.getStype()); // 检查下载历史记录
				if (notInHistory) { // 如果不在下载历史记录中>添加到下载历史记录中
					// Bytes to megabytes: 3145728 bytes gives 3.00, formatted as "3.00MB".
					double sz = downloadFile.getFileSize() * 1.0 / 1024 * 1.0 / 1024 * 1.0;
					DecimalFormat df = new DecimalFormat("##0.00");
					// The stored path is directory, file name, dot and extension (formt, as in the icon's name).
					downManager.insert(downloadFile.getFileName(), formt, ID, df.format(sz) + "MB", path + "/" + downloadFile.getFileName() + "." + formt, Integer.toString(downloadFile.getStype()));
				}
				Toast.makeText(context, downloadFile.fileName + "下载完成", Toast.LENGTH_SHORT).show();// 下载成功时屏幕提示
			}
		};
		final Runnable downloadFailed = new Runnable() {
			@Override
			public void run() {
				downloadFile.setDownloadState("exit");// 下载管理随后移除该项
				Toast.makeText(context, fileName + "下载失败", Toast.LENGTH_SHORT).show();
			}
		};

		@Override
		public void run() {
			boolean done = false; // 整个文件收完才算下载完成
			if (!"".equals(url)) {
				InputStream is = null;// 网络输入流
				FileOutputStream fos = null;// 文件输出流
				try {
					URL myuUrl = new URL(url);
					URLConnection conn = myuUrl.openConnection();
					conn.connect();
					is = conn.getInputStream();
					// 从返回的输入流中获取下载内容的长度
					fileSize = conn.getContentLength();
					// A missing or unknown content length (-1) skips the whole transfer, and the
					// failure callback below runs.
					if (fileSize > 0) {
						downloadFile.setFileName(fileName);
						downloadFile.setFileSize(fileSize);
						downloadFile.setDownLoadAddress(url);
						downloadFile.SetStype(Stype); // 设置Stype 分类
						downloadFile.setDownloadState("downing");
						// ID must be numeric here; otherwise parseInt throws and nothing is
						// written.
						downloadFile.setId(Integer.parseInt(ID));
						String thumu_url = "http://m.resource-site.example/skin/img/" + formt + ".png";
						downloadFile.SetThumb_url(thumu_url); // 设置文件缩略图
						fos = new FileOutputStream(path + "/" + fileName + "." + formt);// 建立一个新的文件
						byte[] buf = new byte[1024];
						int len = 0;
						int downloadSize = 0;
						while ((len = is.read(buf)) != -1) {
							if (isDown) {
								// The states are the literals DownActivity sets, so == matches them.
								while (downloadFile.getDownloadState() == "paused") {
									Thread.sleep(500); // 暂停
								}

								if ("exit".equals(downloadFile.getDownloadState())) {
									return; // 退出：finally 关闭文件，不记入下载历史
								}

								fos.write(buf, 0, len);
								downloadSize += len;
								downloadFile.setDownloadSize(downloadSize);// 设置已经下载文件的大小
								// The shared map is refreshed after every 1024-byte block so other
								// code can read progress and change state.
								fileMap.put(ID, downloadFile); // 传入到Map,控制其状态
							}
						}
						done = downloadSize == fileSize;
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					try {
						if (fos != null) {
							fos.close();
						}
						if (is != null) {
							is.close();
						}
					} catch (Exception e) {
					}
				}
 
			}
			// Posted on every run but a cancelled one: "finished", the history row and the toast only
			// for a whole file; an empty url or a failed or short download ends as "exit".
			progressBarHandler.post(done ? downloadComplete : downloadFailed);
		}
	}
}
