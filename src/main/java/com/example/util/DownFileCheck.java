/*
 * Asks the server whether a download may start, and starts it only if allowed. onPreExecute
 * cancels the task when there is no connection, doInBackground fetches XML from the first URL
 * argument, and onPostExecute reads state and msg from the first Message element. State 0 shows
 * msg; any other number starts the DownFileTask and shows its title with a start notice.
 */
package com.example.util;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 下载内容校验
 * 
 * */
public class DownFileCheck extends AsyncTask<String, Integer, String> {
	private Context context;
	private DownFileTask downFileTask;

	public DownFileCheck(Context _content, DownFileTask _downFileTask) {
		context = _content;
		downFileTask = _downFileTask;
	}

	@Override
	protected String doInBackground(String... urlVer) {
		String xml = null;
		try {
			XMLParser xmlparser = new XMLParser();
			// A failed fetch leaves xml null, and any exception while handling that result in
			// onPostExecute is only printed.
			xml = xmlparser.getXmlFromUrl(urlVer[0]);
		} catch (Exception e) {

			e.printStackTrace();
		}
		return xml;
	}

	@Override
	protected void onPreExecute() {
		if (!NetHelper.IsHaveInternet(context)) {
			Toast.makeText(context, "当前网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
			// A cancelled AsyncTask ends in onCancelled instead of onPostExecute, so no check
			// result is used.
			cancel(true);
		}
	}

	@Override
	protected void onCancelled() {
		// 退出异步加载， 可把用户终止加载的功能放这里。
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		try {
			XMLParser parser = new XMLParser();
			Document doc = parser.getDomElement(result);
			NodeList nl = doc.getElementsByTagName("Message");
			Element e = (Element) nl.item(0);
			String state = parser.getValue(e, "state");
			String msg = parser.getValue(e, "msg");
			// A state that is not a number throws here and is only printed, so neither the toast
			// nor the download happens.
			if (Integer.parseInt(state) == 0) {
				Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			} else {
				downFileTask.ExecutorService();
				Toast.makeText(context, downFileTask.getTitle() + "开始下载", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
