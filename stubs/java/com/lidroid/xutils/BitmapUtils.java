/* Stand-in for xUtils 2's BitmapUtils: hands image loading on to universal-image-loader. */
package com.lidroid.xutils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {
	public BitmapUtils(Context context) {
		// the app's Application sets the loader up; a screen started without it gets the defaults
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void display(View view, String url) {
		ImageLoader.getInstance().displayImage(url, (ImageView) view);
	}
}
