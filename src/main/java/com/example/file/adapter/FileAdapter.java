/*
 * Binds a list of DownloadFile records to download rows. Each row shows the name, a thumbnail
 * loaded through ImageLoader, percent done, downloaded and total size in MB, the state text, the
 * record id and a state icon. getCount, getItem and getItemId all read straight from the stored
 * list, so the rows follow whatever that list holds.
 */
package com.example.file.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.file.mode.DownloadFile;
import com.example.util.ImageLoader;
import com.solnotec.dorraria.R;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 文件下载管理Adapter
 */
public class FileAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * The caller's list reference is kept as is, not copied.
	 */
	private List<DownloadFile> list = null;
	private LayoutInflater inflater = null;
	// Image load
	public ImageLoader imageLoader;

	public FileAdapter(Context context, List<DownloadFile> list) {
		mContext = context;
		this.list = list;
		imageLoader = new ImageLoader(context);
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids come from the DownloadFile's own id rather than the row position.
		return list.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views skip inflation; every field below is reset so no value from a previous
		// row remains.
		if ( null == convertView ) {
			convertView = inflater.inflate(R.layout.down_pressed, null);
		}
		TextView tvFileName = (TextView) convertView.findViewById(R.update_id.iv_fileName);// 文件名
		ImageView filetype = (ImageView) convertView.findViewById(R.update_id.ivLogo);// 文件类型
		ProgressBar pgFilePro = (ProgressBar) convertView.findViewById(R.update_id.pbDownload);// 下载进度
		TextView tvDownSize = (TextView) convertView.findViewById(R.update_id.tvProcess);// 进度和下载大小

		tvFileName.setText(list.get(position).getFileName());
		imageLoader.DisplayImage(list.get(position).getThumb_url(), filetype);
		// Percent is computed in double then truncated: 512000 of 1024000 bytes gives 50.
		int baifnbi = ( int ) (list.get(position).getDownloadSize() * 1.0
				/ list.get(position).getFileSize() * 100);
		// Bytes are divided by 1024 twice for MB: 1572864 bytes gives 1.5.
		double downsize = list.get(position).getDownloadSize() * 1.0 / 1024
				* 1.0 / 1024 * 1.0;
		double totlesize = list.get(position).getFileSize() * 1.0 / 1024 * 1.0
				/ 1024 * 1.0;
		// "##0.00" always prints at least one integer digit and two decimals, so 0.5 shows as
		// "0.50".
		DecimalFormat df = new DecimalFormat("##0.00");
		// Produces text such as "50%--1.50MB/3.00MB".
		tvDownSize.setText(baifnbi + "%--" + df.format(downsize) + "MB/"
				+ df.format(totlesize) + "MB");
		pgFilePro.setProgress(baifnbi);

		TextView tvState = (TextView) convertView
				.findViewById(R.update_id.tvState);// 下载状态
		tvState.setText(list.get(position).getDownloadState());

		TextView tvKey = (TextView) convertView.findViewById(R.update_id.tvKey);// 下载主键
		// The record id is written into the row as text.
		tvKey.setText(Integer.toString(list.get(position).getId()));

		ImageView ivstateimg = (ImageView) convertView
				.findViewById(R.update_id.ivstateimg);
		// Visibility is set on every bind because a recycled view may carry an earlier state.
		ivstateimg.setVisibility(View.VISIBLE);
		// Only the exact state "paused" gets the paused icon; every other state, including null,
		// shows down_p.
		if ( "paused".equals(list.get(position).getDownloadState()) ) {
			ivstateimg.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.down_paused));
		} else {
			ivstateimg.setImageDrawable(mContext.getResources().getDrawable(
					R.drawable.down_p));
		}
		return convertView;

	}

}
