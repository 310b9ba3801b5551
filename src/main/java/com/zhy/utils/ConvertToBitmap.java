/*
 * Shrinks a picture before upload by decoding it downsampled and saving it as a JPEG temp file.
 * Created files stay in a static list until deleteFile removes them.
 */
package com.zhy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 上传前把图片缩小后存成临时文件
 */
public class ConvertToBitmap {
	private static final int MAX_SIDE = 800;
	private static List<File> files = new ArrayList<File>();

	/** 缩小后的临时文件路径；读不出图片时返回原路径 */
	public static String GetToBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// The sample doubles until the long side fits in 800: 3000 x 2000 tries 3000, then 1500,
		// then 750, giving sample 4. An unreadable file reports -1 sizes, so it stays at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}
		try {
			File f = File.createTempFile("card", ".jpg");
			FileOutputStream out = new FileOutputStream(f);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.close();
			files.add(f);
			return f.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return path;
		}
	}

	/** 删除生成的临时文件 */
	public static void deleteFile() {
		for (File f : files) {
			f.delete();
		}
		files.clear();
	}
}
