/*
 * Builds the teacher screen: TeacherQueryFragment fills the content frame, and a sliding drawer
 * holds a count label and a pie graph of four fixed slices. onCreate reads the user from the
 * intent, then initView places the fragment and initView2 sets up the drawer, graph and handle
 * colours. The drawer's open and close listeners restyle the handle text view.
 */
package com.dorraria.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.echo.holographlibrary.PieGraph;
import com.echo.holographlibrary.PieSlice;
import com.dorraria.activity.fragment.TeacherQueryFragment;
import com.dorraria.entity.UserInfo;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.solnotec.dorraria.R;

public class TeacherActivity extends FragmentActivity {
	private SlidingDrawer slidingDrawer;// 滑动抽屉
	@ViewInject(R.id.content)
	private FrameLayout framelayout;
	private UserInfo userinfo;
	private TextView handle,counts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_activity);
		userinfo = (UserInfo) getIntent().getSerializableExtra("user");
		
		initView();
		initView2();
	}

	public void initView2(){
		slidingDrawer=(SlidingDrawer) findViewById(R.id.drawer);
		counts=(TextView) findViewById(R.id.counts);
		// The count shown is a fixed value, not derived from any data in this code.
		int count=81;
		counts.setText(String.valueOf(count));// 设置数量
		 
		PieGraph pg= (PieGraph) findViewById(R.id.piegraph);
        // Slice values 5, 8, 2 and 1 sum to 16, so as pie shares the second slice takes half the
        // circle and the last one a sixteenth.
        PieSlice slice = new PieSlice();
        slice.setColor(getResources().getColor(R.color.bbutton_warning));
        slice.setValue(5);
        pg.addSlice(slice);
        slice = new PieSlice();
        slice.setColor(getResources().getColor(R.color.bbutton_success));
        slice.setValue(8);
        pg.addSlice(slice);
        slice = new PieSlice();
        slice.setColor(Color.parseColor("#AA66CC"));
        slice.setValue(2);
        pg.addSlice(slice);
        slice = new PieSlice();
        slice.setColor(Color.parseColor("#FF3030"));
        slice.setValue(1);
        pg.addSlice(slice);
        
        pg.setOnSliceClickedListener(new PieGraph.OnSliceClickedListener() {
			
			@Override
			public void onClick(int index) {
				
			}
		});
        
        handle=(TextView) findViewById(R.id.handle);
		slidingDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			// 打开时
			@Override
			public void onDrawerOpened() {
				// Opening clears the handle background to fully transparent and turns its text
				// black.
				handle.setBackgroundColor(Color.parseColor("#00000000"));
				handle.setTextColor(Color.BLACK);
			}
		});
		//alpha为0时是透明的，为fF时是不透明的
		//如果想让它一半透明，就设置alpha为88

		slidingDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			// 关闭时
			@Override
			public void onDrawerClosed() {
				// Closing puts the login_background colour back on the handle.
				handle.setBackgroundColor(getResources().getColor(R.color.login_background));
			}
		});
	}
	public void initView() {
		TeacherQueryFragment teacherquery = new TeacherQueryFragment();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();
		// Uses replace, so after a recreate the new fragment takes the restored one's place.
		trans.replace(R.id.content, teacherquery);
		// commit only schedules the transaction, so the fragment is attached after this call
		// returns rather than during it.
		trans.commit();
	}
}
