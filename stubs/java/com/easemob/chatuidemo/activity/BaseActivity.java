/* Stand-in for the Easemob chat demo's BaseActivity: the screens' common FragmentActivity. */
package com.easemob.chatuidemo.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
