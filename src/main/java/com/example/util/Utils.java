/*
 * Static helpers for the resource screens: a download folder on external storage, a category code
 * mapped to its label, and a QR code drawn into an ImageView.
 */
package com.example.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;

/**
 * 资源站公用方法
 */
public class Utils {

	/** 下载文件存放目录 */
	public static String getSDPath() {
		File dir = new File(Environment.getExternalStorageDirectory(), "download");
		// mkdirs returns false when the folder already exists or cannot be made, and the path is
		// returned either way.
		dir.mkdirs();
		return dir.getPath();
	}

	/** 资源分类编号转名称 */
	public static String GetResType(String code) {
		if (code.equals("1")) {
			return "试题";
		} else if (code.equals("2")) {
			return "课件";
		} else if (code.equals("3")) {
			return "教案";
		} else if (code.equals("4")) {
			return "学案";
		} else if (code.equals("5")) {
			return "素材";
		} else if (code.equals("7")) {
			return "试卷";
		}
		// Any code without a branch, such as "6", falls through to this label.
		return "其他";
	}

	/** 把 text 画成 w x h 的二维码放进 imageView */
	public static void createImage(String text, int w, int h, ImageView imageView) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, w, h);
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// The pixels are filled row by row: with w = 200, module (3, 1) lands at index
					// 203. Set modules become opaque black and the rest opaque white.
					pixels[y * w + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			imageView.setImageBitmap(Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
