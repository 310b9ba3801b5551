/*
 * Loads list images off the main thread. DisplayImage checks memory first; otherwise a pooled
 * thread reads the file from FileCache or downloads it there, decodes it, caches it in memory and
 * posts it back to the main thread. imageViews remembers the last URL asked for each view.
 */
package com.example.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片异步加载：内存缓存 + FileCache 磁盘缓存
 */
public class ImageLoader {
	private Map<String, Bitmap> memoryCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Static, so all loaders share these five threads.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(5);
	// 行被复用时只显示最后一次要求的图片
	private Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private FileCache fileCache;
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
		fileCache = new FileCache(context);
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before any return, so a later request on a recycled view replaces this one.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clears the old row's picture while the new one loads.
		imageView.setImageDrawable(null);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bmp = getBitmap(url);
				// On failure the view stays blank.
				if (bmp == null) {
					return;
				}
				memoryCache.put(url, bmp);
				handler.post(new Runnable() {
					public void run() {
						// Skips the result if the view was reused for another URL in the meantime.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		try {
			// A cached file is decoded without any network access.
			if (!f.exists()) {
				InputStream is = new URL(url).openStream();
				FileOutputStream os = new FileOutputStream(f);
				byte[] buf = new byte[1024];
				int n;
				while ((n = is.read(buf)) != -1) {
					os.write(buf, 0, n);
				}
				os.close();
				is.close();
			}
			return BitmapFactory.decodeFile(f.getPath());
		} catch (Exception e) {
			// Any download or decode failure gives null.
			return null;
		}
	}
}
