/*
 * Robolectric tests of the tabbed MainActivity, its home tab and its settings tab after signing
 * in. Helpers sign in and return the main screen, and set one account's VIP expiry relative to
 * today in the server store. Other helpers sample a drawable's pixel and send a back key. Tests
 * check which child activity is current after each tab tap and which screen each home tile or
 * settings row starts. They also check when the expiry reminder appears.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorraria.activity.Admin_Activity;
import com.dorraria.activity.Card_Activity;
import com.dorraria.activity.CamActivity;
import com.dorraria.activity.CommunityActivity;
import com.dorraria.activity.HomeActivity;
import com.dorraria.activity.LoginActivity;
import com.dorraria.activity.MainActivity;
import com.dorraria.activity.Me_Activity;
import com.dorraria.activity.MyHouseActivity;
import com.dorraria.activity.OrderActivity;
import com.dorraria.activity.PersonalActivity;
import com.dorraria.activity.S_XiazaiActivity;
import com.dorraria.activity.Seeting2Activity;
import com.dorraria.activity.SettingActivity;
import com.dorraria.activity.TeacherActivity;
import com.dorraria.activity.Vote_Activity;
import com.easemob.chatuidemo.activity.MainActivity2;
import com.zhy.imageloader.FanKui_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppHost {
	private MainActivity signIn(String name, String password) {
		LoginActivity login = SignInTest.signIn(name, password);
		waitFor(login::isFinishing);
		return (MainActivity) next(login);
	}

	private void vipDaysLeft(int days) {
		// LocalDate prints as yyyy-MM-dd, so the stored value is midnight a number of days from
		// today, which the home tab shows as days left.
		server.store.find("users", "UserName", "yizhong").addProperty("User_VipEndTime", LocalDate.now().plusDays(days) + " 00:00:00");
	}

	private static int colour(Drawable drawable) {
		// Samples the fixed point (24, 24); the colour there tells a selected tab icon from an
		// unselected one.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(24, 24);
	}

	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void radioButtonsAndSideMenuSwitchTabsAndBackTwiceCloses() {
		MainActivity main = signIn("wanglaoshi", "123456");
		assertTrue(main.getCurrentActivity() instanceof HomeActivity);
		click(main, "订阅");
		assertTrue(main.getCurrentActivity() instanceof MainActivity2);
		// Index 1 of getCompoundDrawables is the top drawable: the selected tab is green,
		// 0xFF43A047, and the others grey, 0xFFBDBDBD.
		assertEquals(0xFF43A047, colour(((RadioButton) main.findViewById(R.id.main_home_radio_btn2)).getCompoundDrawables()[1]));
		assertEquals(0xFFBDBDBD, colour(((RadioButton) main.findViewById(R.id.main_home_radio_btn1)).getCompoundDrawables()[1]));
		click(main, "设置");
		assertTrue(main.getCurrentActivity() instanceof SettingActivity);
		long t = SystemClock.uptimeMillis();
		// A drag from x 5 at the left edge to x 400 opens the side menu, whose 社区 entry is then
		// clicked.
		main.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 600, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 600, 0));
		main.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 600, 0));
		click(main, "社区");
		assertTrue(main.getCurrentActivity() instanceof CommunityActivity);
		// The first back press does not finish the screen; a second one does.
		back(main);
		assertFalse(main.isFinishing());
		back(main);
		assertTrue(main.isFinishing());
	}

	@Test
	public void homeTabShowsAvatarCountersExpiryAndReminderAndOpensItsScreens() {
		vipDaysLeft(30);
		HomeActivity home = (HomeActivity) signIn("yizhong", "123456").getCurrentActivity();
		waitFor(() -> find(home, "温馨提示") != null && find(home, "组卷次数:8") != null);
		// The message quotes the 30 days set by vipDaysLeft.
		assertEquals("您的账户距到期时间还有30天，请提示您联系客服充值！", ((TextView) find(home, "alert_message")).getText().toString());
		assertEquals("到期时间:" + LocalDate.now().plusDays(30), ((TextView) find(home, "home_userdate")).getText().toString());
		assertTrue(texts(home).containsAll(java.util.Arrays.asList("下载次数:32", "收藏次数:6")));
		ImageView avatar = (ImageView) home.findViewById(R.id.home_userimg);
		// The avatar counts as loaded only when its bitmap shows the known colour 0xFF3949AB.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable && colour(avatar.getDrawable()) == 0xFF3949AB);
		// Dismisses the reminder dialog before the tiles are tapped.
		click(home, "btn_alert_ok");
		// Each pair is a view id to click and the class name that opened must report for it.
		String[][] buttons = { { "g_ziyuan", com.example.gkw.MainActivity.class.getName() }, { "g_shoucang", MyHouseActivity.class.getName() },
				{ "g_xiaozhang", Card_Activity.class.getName() }, { "g_toupiao", Vote_Activity.class.getName() },
				{ "home_userimg", PersonalActivity.class.getName() } };
		for (String[] button : buttons) {
			click(home, button[0]);
			assertEquals(button[1], opened(home));
		}
	}

	@Test
	public void reminderShowsOnlyUnder100Days() {
		// At exactly 100 days no reminder appears, so it shows only below 100. settle gives a
		// dialog time to appear once the date is shown.
		vipDaysLeft(100);
		HomeActivity home = (HomeActivity) signIn("yizhong", "123456").getCurrentActivity();
		waitFor(() -> find(home, "到期时间:" + LocalDate.now().plusDays(100)) != null);
		settle(300);
		assertNull(find(home, "温馨提示"));
	}

	@Test
	public void subAccountSeesItsCountersButNoExpiry() {
		HomeActivity home = (HomeActivity) signIn("wanglaoshi", "123456").getCurrentActivity();
		waitFor(() -> find(home, "组卷次数:5") != null);
		// This sub-account has no expiry view at all, and no dialog is ever shown.
		assertNull(find(home, "home_userdate"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backTwiceOnHomeSignsOutAndCloses() {
		// Back on the home tab also needs two presses before the screen finishes.
		HomeActivity home = (HomeActivity) signIn("xiaoming", "654321").getCurrentActivity();
		back(home);
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
	}

	@Test
	public void settingsTabShowsTheUserAndItsMenuOpensEachScreen() {
		MainActivity main = signIn("yizhong", "123456");
		click(main, "设置");
		SettingActivity setting = (SettingActivity) main.getCurrentActivity();
		assertTrue(texts(setting).containsAll(java.util.Arrays.asList("yizhong", "第一中学")));
		click(setting, "个人资料");
		Intent personal = shadowOf(setting).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
		// The profile is started with a bundle whose type is "1".
		assertEquals("1", personal.getBundleExtra("bundle").getString("type"));
		click(setting, "消息管理");
		assertTrue(texts(next(setting)).contains("Message settings (Easemob chat stand-in)"));
		// Each row starts with the settings entry to open, followed by pairs of a label and the
		// screen class it must start.
		Object[][] menus = { { "其他功能", "服务", Me_Activity.class, "意见反馈", FanKui_Activity.class, "活动", CamActivity.class, "套餐订购", OrderActivity.class },
				{ "管理中心", "教务管理", Admin_Activity.class, "下载统计", S_XiazaiActivity.class, "教师评价", TeacherActivity.class } };
		for (Object[] menu : menus) {
			click(setting, (String) menu[0]);
			Seeting2Activity second = (Seeting2Activity) next(setting);
			// Starting at 1 with a step of 2 reads each label at i and its class at i + 1.
			for (int i = 1; i < menu.length; i += 2) {
				click(second, (String) menu[i]);
				assertEquals(((Class<?>) menu[i + 1]).getName(), opened(second));
			}
		}
	}
}
