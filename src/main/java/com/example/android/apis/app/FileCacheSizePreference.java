/*
 * A preference row that shows the size of the file cache and empties the cache when tapped. Both
 * the bind and the click use FileCache.getFileSize and FormetFileSize to build the label text. If
 * either throws, the label falls back to "0.0M".
 */
package com.example.android.apis.app;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.example.util.FileCache;
import com.solnotec.dorraria.R;

public class FileCacheSizePreference extends Preference {
	private Context parent;
	private FileCache filecache;
	private TextView txt_cache_size;
	private View v;

	public FileCacheSizePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parent=context;
	}

	public FileCacheSizePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		parent=context;
	}

	public FileCacheSizePreference(Context context) {
		super(context);
		parent=context;
	}

	void setActivity(PreferenceActivity parent) {
		this.parent = parent;
	}

	//用于标识该Preference是否会作为SharedPreferences的xml文件持久化存储
	@Override
	public boolean isPersistent() {
		return false;
	}

	//用于更新显示该Preference的View
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		this.v=view;
		// The cache object is stored in a field because filesizeMethod reads it; a bind must
		// precede any call to that method.
		filecache=new FileCache(parent);
		String cache_size=filesizeMethod();
		TextView cacheSizeView=(TextView)view.findViewById( R.id.txt_cache_size);
		cacheSizeView.setText(cache_size);
	}

	//重写该方法，为Preference添加点击事件
	@Override
	protected void onClick() {
		super.onClick();

		// The click builds its own FileCache and clears it before measuring, so the label shows
		// whatever size remains after clearing.
		FileCache filecache=new FileCache(parent);
		filecache.clear();
		String cache_size="0.0M";
		try {
			long filesize=filecache.getFileSize();
			cache_size=filecache.FormetFileSize(filesize);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		// v is the view from the last bind, so a click before any bind has no view to update.
		txt_cache_size=(TextView)v.findViewById( R.id.txt_cache_size);
		txt_cache_size.setText(cache_size);
	}

	private String filesizeMethod(){
		String cache_size="0.0M";
		try {
			long filesize=filecache.getFileSize();
			cache_size=filecache.FormetFileSize(filesize);
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return cache_size;
	}
}
