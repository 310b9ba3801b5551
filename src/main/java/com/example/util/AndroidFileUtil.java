/*
 * Builds an ACTION_VIEW intent for a file path, typed by its extension.
 */
package com.example.util;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * 用系统中能打开该类型的程序打开文件
 */
public class AndroidFileUtil {

	public static Intent openFile(String path) {
		// Example: "/x/a.PDF" gives "pdf". With no dot, lastIndexOf is -1 and the whole lowercased
		// path is used.
		String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK lets a non-activity context start this intent.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Unknown extensions fall back to the wildcard type.
		intent.setDataAndType(Uri.fromFile(new File(path)), type == null ? "*/*" : type);
		return intent;
	}
}
