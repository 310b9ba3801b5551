/*
 * Activity that only shows the activity_resspoint layout, with no behavior of its own.
 */
package com.example.gkw;

import android.app.Activity;
import android.os.Bundle;

import com.solnotec.dorraria.R;

public class ResspointActivity extends Activity {
	@Override
	  protected void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  this.setContentView(R.layout.activity_resspoint);
	}
}
