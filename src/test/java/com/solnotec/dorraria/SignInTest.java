/*
 * Covers the guide pages and sign-in. The last guide page leads to LoginActivity and later starts
 * skip the guide; seeded accounts reach MainActivity with their UserInfo; wrong or empty input is
 * refused. signIn fills both fields and taps the button but does not wait, so callers wait for the
 * background answer themselves.
 */
package com.solnotec.dorraria;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dorraria.activity.IntroductionActivity;
import com.dorraria.activity.LoginActivity;
import com.dorraria.activity.MainActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.network.UserManager;
import com.dorraria.utils.Common;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SignInTest extends AppHost {
	/**
	 * Returns right after the tap, before the sign-in answer arrives.
	 */
	static LoginActivity signIn(String name, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.login_username_et)).setText(name);
		((EditText) login.findViewById(R.id.login_password_et)).setText(password);
		click(login, "login_loginbtn_tv");
		return login;
	}

	@Test
	public void lastGuidePageLeadsToSignInAndLaterStartsGoStraightThere() {
		IntroductionActivity intro = launch(IntroductionActivity.class, new Intent());
		ViewPager pager = (ViewPager) intro.findViewById(R.id.introduction_page);
		// Tapping the first guide page starts nothing.
		pager.getChildAt(0).performClick();
		assertNull(shadowOf(intro).getNextStartedActivity());
		pager.setCurrentItem(3, false);
		idle();
		// After idle lays out page index 3, the pager's last child is the last page, and tapping
		// it finishes the guide.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(intro.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
		// A second launch finishes at once and goes straight to LoginActivity, so the guide shows
		// only once.
		IntroductionActivity again = launch(IntroductionActivity.class, new Intent());
		assertTrue(again.isFinishing());
		assertEquals(LoginActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void seededTeacherAndStudentReachTheMainScreen() {
		LoginActivity login = signIn("wanglaoshi", "123456");
		waitFor(login::isFinishing);
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// Common.userMap keeps the signed-in user under user1; the teacher's parent id is 1.
		assertEquals(1, Common.userMap.get("user1").getUser_ParentId());
		login = signIn("xiaoming", "654321");
		waitFor(login::isFinishing);
		// The student's UserInfo travels in the user extra, with id 1001 and type 2.
		UserInfo student = (UserInfo) shadowOf(login).getNextStartedActivity().getSerializableExtra("user");
		assertEquals(1001, student.getUserID());
		assertEquals(2, student.getUserType());
		// The second sign-in replaces the entry under user1.
		assertEquals("小明", Common.userMap.get("user1").getUserSign());
	}

	@Test
	public void wrongPasswordGivesTheMessage() {
		LoginActivity login = signIn("wanglaoshi", "654321");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
	}

	@Test
	public void passwordGoesInTheFormBodyAndPictureLookupsTakeAnyName() {
		List<String> asked = new ArrayList<String>();
		// Handler for action 1 records the method and Pwd and answers 0, which the screen reports
		// as a wrong password.
		server.on("/Mobile/ashx/UserHandler.ashx", "1", r -> {
			asked.add(r.method + " " + r.get("Pwd"));
			return "0";
		});
		// A password with a space and an ampersand must arrive intact in a POST body.
		signIn("wanglaoshi", "12 34&56");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("POST 12 34&56"), asked);
		// Renamed users with a space and an ampersand must still be found by queryUser1 and
		// queryUser2.
		server.store.find("users", "UserName", "wanglaoshi").addProperty("UserName", "wang laoshi");
		server.store.find("users", "UserName", "xiaoming").addProperty("UserName", "xiao&ming");
		assertEquals(2, UserManager.queryUser1("wang laoshi").getId());
		assertEquals(1001, UserManager.queryUser2("xiao&ming").getId());
	}

	@Test
	public void emptyNameIsRefusedOnItsField() {
		LoginActivity login = signIn("", "123456");
		// An empty name is flagged on its field; settle gives any stray request time to show a
		// toast before checking there was none.
		assertEquals("用户名不能为空！", ((EditText) login.findViewById(R.id.login_username_et)).getError().toString());
		settle(300);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
