/*
 * Hosts two tabs, "down" running DownActivity and "history" running DownHistoryActivity, and
 * switches between them from two radio buttons. onCreate calls initTab before init and before
 * picking the start tab, because both use the xh_TabHost set there. The launching intent's string
 * extra "g" chooses the first tab: "downhistory" opens history, any other value opens down.
 */
package com.example.gkw;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.example.util.ExitManager;
import com.solnotec.dorraria.R;

public class DownManagerActivity extends TabActivity {
    private RadioButton main_tab_down;
    private RadioButton main_tab_history;
    private Intent  intent;
    /**
     * Set by initTab from getTabHost and null until then.
     */
    TabHost xh_TabHost;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_down_manager);
        this.initTab();
        this.init();
        ExitManager.getInstance().addActivity(this);
        ImageView iv = (ImageView) findViewById(R.id.progressImage);
		iv.setImageDrawable(getResources().getDrawable(R.drawable.right_title_return));
		iv.setVisibility(View.VISIBLE);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        TextView titleText = (TextView) findViewById(R.id.titleText);
        String s = getString(R.string.title_activity_down);
        titleText.setText(s); 
    	// Expects the extra "g" to be present, since equals is called on it; the matching radio
    	// button is checked to mirror the chosen tab.
    	if (this.getIntent().getStringExtra("g").equals("downhistory"))
		{
    		xh_TabHost.setCurrentTabByTag("history");
    		main_tab_history.setChecked(true);
		}
    	else
		{
    		xh_TabHost.setCurrentTabByTag("down");
    		main_tab_down.setChecked(true); 
		}
    }
    
    public void init()
    {
    	main_tab_down = (RadioButton) findViewById(R.id.main_tab_down);
        main_tab_history = (RadioButton) findViewById(R.id.main_tab_history);
    	// The tags passed here must match those given to newTabSpec in initTab.
    	main_tab_down.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
				xh_TabHost.setCurrentTabByTag("down"); 
			}
    	});
    	main_tab_history.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View view) {
				xh_TabHost.setCurrentTabByTag("history"); 
			}
    	});
    }
    public void initTab()
    {
		xh_TabHost=this.getTabHost();
		// Each tab's content is a separate activity started from its intent, so
		// DownHistoryActivity sees this activity as getParent().
		xh_TabHost.addTab(xh_TabHost.newTabSpec("down")
				.setIndicator("down")
				.setContent(new Intent(this,
						DownActivity.class)));
		 xh_TabHost.addTab(xh_TabHost.newTabSpec("history") 
               .setIndicator("history") 
               .setContent(new Intent(this, DownHistoryActivity.class)));
    }
	
    
}
