/*
 * Shows two fragment pages in a ViewPager, with a cursor image that slides under the selected page
 * and two buttons that jump to page 0 or page 1.
 */
package com.dorraria.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.dorraria.activity.fragment.PersonalFragment;
import com.dorraria.activity.fragment.PersonalRizhi;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.solnotec.dorraria.R;

/*个人资料和日志两页，碎片读取本界面的user和bundle*/
public class PersonalActivity extends FragmentActivity {
	@ViewInject(R.id.personal_fragment)
	private ViewPager pager;
	@ViewInject(R.id.personal_cursor)
	private ImageView cursor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_layout);
		ViewUtils.inject(this);
		// Both fragments are created once, and getItem returns them by index, so the adapter
		// always hands out the same two instances.
		final Fragment[] pages = { new PersonalFragment(), new PersonalRizhi() };
		pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			public Fragment getItem(int position) {
				return pages[position];
			}

			public int getCount() {
				return pages.length;
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				// For example, with a cursor 120px wide, selecting page 1 shifts it 120px to the
				// right and page 0 shifts it back to 0.
				cursor.setTranslationX(position * cursor.getWidth());// 指示条移到所选页下
			}
		});
	}

	@OnClick({ R.id.btn_z1, R.id.btn_z3 })
	public void onClick(View v) {
		// Any view other than btn_z1 selects the second page; only btn_z1 and btn_z3 are wired to
		// this method.
		pager.setCurrentItem(v.getId() == R.id.btn_z1 ? 0 : 1);
	}
}
