/*
 * Lists the downloads kept in the application-wide map from DemoApplication and lets the user
 * pause, resume or cancel one or all of them by writing state strings into the DownloadFile
 * objects. A Timer posts message 1 to the handler every 2000 ms, and the handler, on the main
 * thread, removes entries in the "finished" or "exit" state from both the shared map and the local
 * list before refreshing the adapter. A cancelled row therefore leaves the screen only at the next
 * sweep, and onDestroy cancels the timer so the sweeps end with the activity.
 */
package com.example.gkw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.example.file.adapter.FileAdapter;
import com.example.file.mode.DownloadFile;
import com.solnotec.dorraria.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DownActivity extends Activity {
	private FileAdapter fileAdapter;
	private List<DownloadFile> downloadFiles;
	/**
	 * Shared with the rest of the app through DemoApplication, so removals here drop entries for
	 * every other reader too.
	 */
	private Map<String, DownloadFile> fileMap;
	private ListView download_listview;
	private int listNum;// 下载数量
	/**
	 * State text and key of the last clicked row, read later by that row's dialog handler.
	 */
	private String vState;
	private String Key;
	private Timer timer = new Timer();
	private TimerTask task;

	/**
	 * Created on the main thread, so its messages are handled there and it may touch the adapter
	 * although the timer runs on its own thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				for (Iterator<String> it = fileMap.keySet().iterator(); it
						.hasNext();) {
					String key = it.next();
					DownloadFile f = fileMap.get(key);
					if (f.getDownloadState() == "finished"
							|| f.getDownloadState() == "exit") {
						// Removing through the key set iterator removes the map entry itself
						// without breaking the ongoing iteration.
						it.remove();
						downloadFiles.remove(f);
					}
				}
				// The adapter is null when the map was empty at start, since no adapter is set in
				// that case.
				if (fileAdapter != null) {
					fileAdapter.notifyDataSetChanged();
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_down);

		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// First sweep after 2 s, then one every 2 s.
		timer.schedule(task, 2000, 2000);
		initUI();
	}

	@Override
	protected void onDestroy() {
		// Stops future sweeps; a message already queued may still reach the handler.
		timer.cancel();
		super.onDestroy();
	}

	public void initUI() {
		downloadFiles = new ArrayList<DownloadFile>();
		download_listview = (ListView) findViewById(R.id.download_listview);
		fileMap = ((DemoApplication) getApplication()).getFileMap();
		if (fileMap.size() != 0 && fileMap != null) {
			for (Iterator<String> it = fileMap.keySet().iterator(); it
					.hasNext();) {
				String key = it.next();
				// Rows follow the map's key iteration order.
				downloadFiles.add(fileMap.get(key));
			}
			fileAdapter = new FileAdapter(this, downloadFiles);
			download_listview.setAdapter(fileAdapter);
			if (fileAdapter != null) {
				fileAdapter.notifyDataSetChanged();
			}
		} else {
			Toast.makeText(getApplicationContext(), "暂无下载任务",
					Toast.LENGTH_SHORT).show();
		}

		download_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				TextView tvState = (TextView) view
						.findViewById(R.update_id.tvState);
				TextView tvKey = (TextView) view.findViewById(R.update_id.tvKey);
				Key = tvKey.getText().toString();
				String[] Items = { "暂停下载", "取消下载", "全部暂停", "全部取消" };
				vState = tvState.getText().toString();
				// A paused row swaps in the resume labels; each index keeps its meaning.
				if ("paused".equals(vState)) {
					Items = new String[] { "继续下载", "取消下载", "全部继续", "全部取消" };
				}
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						DownActivity.this);
				alertDialog.setItems(Items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0)// 暂停
						{
							// Index 0 toggles the clicked row between "paused" and "downing".
							if ("paused".equals(vState)) {
								fileMap.get(Key).setDownloadState("downing");
							} else {
								fileMap.get(Key).setDownloadState("paused");
							}
						} else if (which == 1)// 取消
						{
							fileMap.get(Key).setDownloadState("exit");
						} else if (which == 2)// 全部暂停
						{
							// The all-rows choice follows the clicked row's state: every entry
							// becomes "downing" if that row was paused and "paused" otherwise,
							// whatever each entry's own state.
							if ("paused".equals(vState)) {
								for (Iterator<String> it = fileMap.keySet()
										.iterator(); it.hasNext();) {
									String key = it.next();
									fileMap.get(key).setDownloadState("downing");
								}
							} else {
								for (Iterator<String> it = fileMap.keySet()
										.iterator(); it.hasNext();) {
									String key = it.next();
									fileMap.get(key).setDownloadState("paused");
								}
							}
						} else if (which == 3)// 全部取消
						{
							// Entries set to "exit" are removed by the next timer sweep.
							for (Iterator<String> it = fileMap.keySet()
									.iterator(); it.hasNext();) {
								String key = it.next();
								fileMap.get(key).setDownloadState("exit");
							}
						}
					}

				});
				alertDialog.show();
			}
		});
	}
}
