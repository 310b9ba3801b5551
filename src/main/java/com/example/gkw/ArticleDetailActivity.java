/*
 * Shows one article in a WebView, fetched as XML by category and article id, and lets the user
 * step to the previous or next article, reload it, share it or close the screen. Each fetch runs
 * in a new ChongZhiTimeTask whose result overwrites Title and arid. Because of that, later
 * previous, next and share actions refer to the article last shown.
 */
package com.example.gkw;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.util.NetHelper;
import com.example.util.XMLParser;
import com.solnotec.dorraria.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ArticleDetailActivity extends Activity {
	private ImageView bottom_bar_image1, bottom_bar_image2, bottom_bar_image3,
			bottom_bar_image4, bottom_bar_image5;
	private ChongZhiTimeTask ressTask;
	private LinearLayout bar_pressed;
	private LinearLayout content_b;
	private SharedPreferences sp;

	/**
	 * arid and cid start from the intent extras rid and cid; each loaded result replaces arid and
	 * Title.
	 */
	private String arid, cid, Title;

	/**
	 * Format slots: 1 is cid, 2 is the article id, and 3 is the direction (top, previous or next).
	 */
	private String url = "http://m.app-host.example/app/activity/ActivityarticleHandler.ashx?mod=getdetail&ac=article&op=base&inajax=1&cid=%1$s&rid=%2$s&move=%3$s";

	/**
	 * Direction for the next request; the previous and next buttons set it before calling Previous
	 * or Next, so that order matters.
	 */
	private String move = "top";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initView(); // 初始化控件
		initData(); // 初始化数据

	}

	/**
	 * 初始化控件.
	 */
	private void initView() {

		bottom_bar_image1 = (ImageView) findViewById(R.id.bottom_bar_image1);
		bottom_bar_image2 = (ImageView) findViewById(R.id.bottom_bar_image2);
		bottom_bar_image3 = (ImageView) findViewById(R.id.bottom_bar_image3);
		bottom_bar_image4 = (ImageView) findViewById(R.id.bottom_bar_image4);
		bottom_bar_image5 = (ImageView) findViewById(R.id.bottom_bar_image5);

	}

	private void initData() {

		bottom_bar_image1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bottom_bar_image2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				move = "previous";
				Previous();
			}
		});
		bottom_bar_image3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				move = "next";
				Next();
			}
		});
		bottom_bar_image4.setOnClickListener(new View.OnClickListener() {
			private Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_SUBJECT, Title);
				// The shared text joins the current title with a web link built from the current
				// arid.
				intent.putExtra(Intent.EXTRA_TEXT, Title
						+ "http://www.app-host.example/news/click/index.aspx?id=" + arid
						+ " (分享自学习资讯站Android)");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, getTitle()));

			}
		});
		// Reload always asks with direction top for the current arid and leaves the move field
		// unchanged.
		bottom_bar_image5.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
				content_b = (LinearLayout) findViewById(R.id.content_b);
				content_b.setVisibility(View.GONE);
				bar_pressed.setVisibility(View.VISIBLE);
				String Url1 = String.format(url, cid, arid, "top");
				ressTask = new ChongZhiTimeTask();
				ressTask.execute(Url1);
			}

		});
		Intent intent = getIntent();
		arid = intent.getStringExtra("rid");
		cid = intent.getStringExtra("cid");
		// The first load uses move, which is still top at this point.
		String Url = String.format(url, cid, arid, move);
		ressTask = new ChongZhiTimeTask();
		ressTask.execute(Url);

	}

	/**
	 * Hides the content, shows the progress bar and requests relative to the shown article; the
	 * direction comes only from move, so Next and Previous differ only in what the caller set
	 * beforehand.
	 */
	private void Next() {
		bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		((LinearLayout) findViewById(R.id.content_b)).setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		String Url2 = String.format(url, cid, arid, move);
		ressTask = new ChongZhiTimeTask();
		ressTask.execute(Url2);

	}

	private void Previous() {
		bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
		content_b = (LinearLayout) findViewById(R.id.content_b);
		content_b.setVisibility(View.GONE);
		bar_pressed.setVisibility(View.VISIBLE);
		String Url3 = String.format(url, cid, arid, move);
		ressTask = new ChongZhiTimeTask();
		ressTask.execute(Url3);

	}

	/**
	 * Fetches one article's XML and renders it; a task cancelled in onPreExecute never reaches
	 * onPostExecute, so the progress bar stays showing.
	 */
	private class ChongZhiTimeTask extends AsyncTask<String, Void, String> {
		private XMLParser parser;
		private WebView wv;
		private WebSettings webSettings;

		@Override
		protected String doInBackground(String... params) {
			parser = new XMLParser();

			return parser.getXmlFromUrl(params[0]);
		}

		protected void onPreExecute() {
			if (!NetHelper.IsHaveInternet(ArticleDetailActivity.this)) {
				Toast.makeText(ArticleDetailActivity.this, "当前网络不可用，请稍后再试。",
						Toast.LENGTH_SHORT).show();
				cancel(true);

			}
		}

		protected void onPostExecute(String result) {

			Document doc;
			NodeList nl;

			parser = new XMLParser();

			// 从字符串中获得xml dom
			doc = parser.getDomElement(result);
			if (doc == null) {
				Toast.makeText(ArticleDetailActivity.this, "没有任何数据",
						Toast.LENGTH_SHORT).show();
			} else {
				// 获取子节点
				nl = doc.getElementsByTagName("Result");

				// 如果没有任何数据则返回
				if (nl.getLength() == 0) {
					Toast.makeText(ArticleDetailActivity.this, "没有任何数据",
							Toast.LENGTH_SHORT).show();
				} else {
					// 遍历子节点
					for (int i = 0; i < nl.getLength(); i++) {
						// Every Result element overwrites the same fields and the same WebView, so
						// when there are several, the last one stays shown.
						Element e = (Element) nl.item(i);

						Title = parser.getValue(e, "title");

						// UpdateTime needs at least 10 characters; the first 10 are kept, e.g. a
						// yyyy-MM-dd prefix.
						String dtime = parser.getValue(e,
								"UpdateTime").substring(0, 10);
						String Content = parser.getValue(e,
								"Content");
						arid = parser.getValue(e, "articleID");
						wv = (WebView) findViewById(R.id.res_contents);

						// 获取WebSettings对象
						webSettings = wv.getSettings();
						// 设置编码为UTF-8 解决转码乱码问题
						webSettings.setDefaultTextEncodingName("UTF-8");
						// 按设置和网络类型决定是否阻止加载网络图片
						if (sp.getBoolean("set_01", true)
								&& NetHelper.getAPNType(ArticleDetailActivity.this) != 1) {
							// Images are blocked when the set_01 preference is on, which defaults
							// to true, and getAPNType does not return 1.
							webSettings.setBlockNetworkImage(true);
						}

						// The date and title are HTML-escaped before insertion, while Content goes
						// in as markup.
						String conten = "<div><span style='background:red'>&nbsp;&nbsp;&nbsp;</span>&nbsp;学习资讯站   &nbsp;&nbsp;"
								+ TextUtils.htmlEncode(dtime)
								+ "</div><div  style='border-bottom:2px solid red;padding:10px;font-size:20px'>"
								+ TextUtils.htmlEncode(Title)
								+ "</div><div style='padding-top:10px'>"
								+ Content + "</div>";
						// Loads the built string as UTF-8 HTML, replacing any earlier article.
						wv.loadDataWithBaseURL(null, conten, "text/html",
								"utf-8", null);

						bar_pressed = (LinearLayout) findViewById(R.id.bar_pressed);
						content_b = (LinearLayout) findViewById(R.id.content_b);
						// The content panel and progress bar swap back only when an article was
						// parsed; empty or unparsable results leave the progress bar showing.
						content_b.setVisibility(View.VISIBLE);
						bar_pressed.setVisibility(View.GONE);

					}
				}
			}
		}
	}
}
