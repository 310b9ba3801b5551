/* Stand-in for the Easemob chat demo's chat screen: the chat service is not here, so it shows whom the chat is with. */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.widget.TextView;

public class ChatActivity extends BaseActivity {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Chat with " + getIntent().getStringExtra("userId") + " (Easemob chat stand-in)");
		setContentView(text);
	}
}
