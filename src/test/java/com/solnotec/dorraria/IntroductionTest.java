/*
 * Launches IntroductionActivity alone and checks that its ViewPager holds four guide pages. A jump
 * without animation to the last page, index 3, must stay current once idle runs.
 */
package com.solnotec.dorraria;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.dorraria.activity.IntroductionActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class IntroductionTest extends AppHost {
	@Test
	public void launcherShowsItsGuidePagesAndTheyCanBeSwiped() {
		IntroductionActivity activity = launch(IntroductionActivity.class, new Intent());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.introduction_page);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		idle();
		assertEquals(3, pager.getCurrentItem());
	}
}
