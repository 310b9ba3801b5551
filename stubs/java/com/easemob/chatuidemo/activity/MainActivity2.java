/* Stand-in for the Easemob chat demo's main screen, the subscribe tab: the chat service is not here, so it says what it is. */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.widget.TextView;

public class MainActivity2 extends BaseActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Subscriptions and chats (Easemob chat stand-in)");
		setContentView(text);
	}
}
