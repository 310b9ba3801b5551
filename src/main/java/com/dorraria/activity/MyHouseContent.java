/*
 * Displays the web page whose URL is passed in the intent's `url` extra, with a button that closes
 * the screen.
 */
package com.dorraria.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

public class MyHouseContent extends Activity{

	@ViewInject(R.id.house_my_menubtn)
	private TextView textView;
	
	@ViewInject(R.id.house_my_contextview)
	private WebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myhouse_context);
		ViewUtils.inject(this);
		// The extra must hold a `String`; it is read as `Serializable` and cast.
		String Url=(String)getIntent().getSerializableExtra("url");
		
		webView.loadUrl(Url);
		// Giving the `WebView` a plain `WebViewClient` keeps link navigation inside this view
		// rather than handing it to a browser.
		webView.setWebViewClient(new WebViewClient());
	}
	
	@OnClick({R.id.house_my_menubtn})
	public void Onclicks(View view)
	{
		switch (view.getId()) {
		case R.id.house_my_menubtn:
			finish();
			break;

		default:
			break;
		}
	}
	
}
