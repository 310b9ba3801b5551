/*
 * Disk cache in an images folder under the app cache directory. Each file is named by its URL's
 * hash code, and the class reports total size, formats sizes and clears the folder.
 */
package com.example.util;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 图片的磁盘缓存(应用缓存目录下)
 */
public class FileCache {
	private File cacheDir;

	public FileCache(Context context) {
		cacheDir = new File(context.getCacheDir(), "images");
		cacheDir.mkdirs();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

	public long getFileSize() {
		long size = 0;
		for (File f : cacheDir.listFiles()) {
			size += f.length();
		}
		return size;
	}

	/** 字节数转 "x.xM" */
	public String FormetFileSize(long size) {
		// Example: 1572864 bytes / 1048576 = 1.5, shown as "1.5M".
		return new DecimalFormat("0.0").format(size / 1048576.0) + "M";
	}

	public void clear() {
		for (File f : cacheDir.listFiles()) {
			f.delete();
		}
	}
}
