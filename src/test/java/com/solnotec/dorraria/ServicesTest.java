/*
 * Exercises the 其他功能 screens and checks what the server side stored: service contacts, feedback
 * with an emoji and picked pictures, events, and the order form. open signs in through UserManager
 * first, so each screen gets the same UserInfo extra the menu passes. Sent feedback and orders are
 * read back from the server.store tables feedbacks and orders.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;

import com.dorraria.activity.CamActivity;
import com.dorraria.activity.Cam_DetailedActivity;
import com.dorraria.activity.Me_Activity;
import com.dorraria.activity.OrderActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.network.UserManager;
import com.google.gson.JsonObject;
import com.zhy.imageloader.Add_CardPicActivity;
import com.zhy.imageloader.FanKui_Activity;
import com.zhy.imageloader.ImagePagerActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ServicesTest extends AppHost {
	/** Opens a screen of 其他功能 the way its menu does, with the signed-in user. */
	private static <T extends Activity> T open(Class<T> screen) {
		// Login asks the test server, so the account must be seeded there.
		UserInfo user = new UserManager().Login("wanglaoshi", "123456");
		return launch(screen, new Intent().putExtra("user", user));
	}

	private static String text(Activity activity, String id) {
		// Looks a TextView up by its id name through getIdentifier, so tests can name ids as
		// strings.
		return ((android.widget.TextView) activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).getText().toString();
	}

	@Test
	public void serviceContactsListTheirDepartmentsAndARowOpensItsChat() {
		Me_Activity me = open(Me_Activity.class);
		// The department rows arrive in the background; 技术支持部 showing means the list is in.
		waitFor(() -> find(me, "技术支持部") != null);
		assertTrue(texts(me).containsAll(java.util.Arrays.asList("客服部", "销售部")));
		click(me, "技术支持部");
		// A department row opens the chat screen for that department's number.
		assertTrue(texts(next(me)).contains("Chat with 13000000002 (Easemob chat stand-in)"));
	}

	@Test
	public void feedbackWithEmojiAndChosenPicturesIsSentAndStored() throws Exception {
		FanKui_Activity feedback = open(FanKui_Activity.class);
		((EditText) find(feedback, "card_add_text")).setText("希望增加题库");
		// card_add_biaoqing opens the emoji pager; its first page is a GridView, and tapping a
		// face appends it to the text as a bracketed name.
		click(feedback, "card_add_biaoqing");
		GridView faces = (GridView) ((ViewPager) find(feedback, "viewPager")).getChildAt(0);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String typed = text(feedback, "card_add_text");
		assertTrue(typed.matches("希望增加题库\\[\\w+\\]"));
		click(feedback, "imgbtn");
		Add_CardPicActivity picker = (Add_CardPicActivity) next(feedback);
		// The picker is ready once 3张 is shown.
		waitFor(() -> find(picker, "3张") != null);
		GridView grid = (GridView) find(picker, "id_gridView");
		// File names of items 0 and 2 are kept in picking order to match the uploaded paths later.
		String[] picked = { new java.io.File((String) ((java.util.Map<?, ?>) grid.getItemAtPosition(0)).get("image")).getName(),
				new java.io.File((String) ((java.util.Map<?, ?>) grid.getItemAtPosition(2)).get("image")).getName() };
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(picker, "card_add_btn_ok");
		// OK returns to a new FanKui_Activity, which must still hold the typed text.
		FanKui_Activity back = (FanKui_Activity) next(picker);
		assertEquals(typed, text(back, "card_add_text"));
		GridView chosen = (GridView) find(back, "main_gridView");
		assertEquals(2, chosen.getAdapter().getCount());
		// idle lets the grid lay out its children before child 1 is tapped.
		idle();
		chosen.getChildAt(1).findViewById(R.id.id_item_image).performClick();
		// Tapping the second chosen picture opens the viewer at 2 of 2.
		assertEquals("2/2", text(next(back), "indicator"));
		click(back, "card_add_btn_ok");
		waitFor(() -> "您的反馈意见已经提交!".equals(ShadowToast.getTextOfLatestToast()));
		// After sending, the text and the picture grid are both emptied.
		assertEquals("", text(back, "card_add_text"));
		assertEquals(0, chosen.getAdapter().getCount());
		JsonObject stored = server.store.find("feedbacks", "UserName", "wanglaoshi");
		assertEquals(typed, stored.get("Content").getAsString());
		// Pics lists the uploaded paths comma separated in picking order, and the second file's
		// stored bytes must not be empty.
		String[] pics = stored.get("Pics").getAsString().split(",");
		assertEquals(2, pics.length);
		assertTrue(pics[0].endsWith(picked[0]) && pics[1].endsWith(picked[1]) && server.store.file(pics[1]).length > 0);
		// nbs2 opens a chat with a second number.
		click(back, "nbs2");
		assertTrue(texts(next(back)).contains("Chat with 13000000000 (Easemob chat stand-in)"));
	}

	@Test
	public void backLeavesNoPicturesAndEmptyFeedbackIsNotStored() {
		FanKui_Activity first = open(FanKui_Activity.class);
		click(first, "imgbtn");
		Add_CardPicActivity picker = (Add_CardPicActivity) next(first);
		waitFor(() -> find(picker, "3张") != null);
		GridView grid = (GridView) find(picker, "id_gridView");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(picker, "card_add_btn_ok");
		FanKui_Activity chosen = (FanKui_Activity) next(picker);
		// Back from the screen holding chosen pictures must drop them, so the next feedback screen
		// starts with an empty grid.
		chosen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		FanKui_Activity feedback = open(FanKui_Activity.class);
		assertEquals(0, ((GridView) feedback.findViewById(R.id.main_gridView)).getAdapter().getCount());
		// Sending with no text and no pictures closes the progress dialog, shows no toast and
		// stores nothing.
		click(feedback, "card_add_btn_ok");
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.store.table("feedbacks").size());
	}

	@Test
	public void eventsOpenTheirDetail() {
		CamActivity events = launch(CamActivity.class, new Intent());
		// Five events are listed without a signed-in user.
		assertEquals(5, ((android.widget.ListView) find(events, "cam_listview")).getAdapter().getCount());
		assertTrue(texts(events).contains("测试标题111111111"));
		click(events, "测试标题222222222");
		assertTrue(next(events) instanceof Cam_DetailedActivity);
		click(events, "立即报名");
		Activity detail = next(events);
		// cam_menubtn finishes the event detail.
		click(detail, "cam_menubtn");
		assertTrue(detail.isFinishing());
	}

	@Test
	public void orderNeedsTheAgreementAndEachFieldThenIsStoredForReview() {
		OrderActivity order = open(OrderActivity.class);
		// The form starts with the signed-in user's name and phone.
		assertEquals("王芳", text(order, "order_user"));
		assertEquals("13800000002", text(order, "order_iphone"));
		// Without the agreement checked, the order button leaves the form section scroll2 hidden.
		click(order, "order_btnTi");
		assertEquals(View.GONE, order.findViewById(R.id.scroll2).getVisibility());
		((CheckBox) find(order, "order_istongyi")).setChecked(true);
		click(order, "order_btnTi");
		assertEquals(View.VISIBLE, order.findViewById(R.id.scroll2).getVisibility());
		// Each step makes one more choice and expects the next missing field's message: no
		// package, then no product, then the bad phone 2380000000.
		String[][] steps = { { "", "请选择套餐" }, { "高级套餐（17600）", "请选择产品" }, { "组卷服务", "手机号码输入有误" } };
		((EditText) order.findViewById(R.id.order_iphone)).setText("2380000000");
		for (String[] step : steps) {
			if (!step[0].isEmpty()) click(order, step[0]);
			click(order, "order_btn");
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		((EditText) order.findViewById(R.id.order_iphone)).setText("13800000002");
		click(order, "order_btn");
		assertEquals("学校名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) find(order, "order_school")).setText("第一中学");
		click(order, "order_btn");
		// A complete form is stored and then confirmed in an AlertDialog; the row is found by
		// UserId 2, the signed-in teacher.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		JsonObject stored = server.store.find("orders", "UserId", "2");
		assertEquals("高级套餐（17600）", stored.get("Setmeal").getAsString());
		assertEquals("组卷服务", stored.get("ProductName").getAsString());
		assertEquals("待审核", stored.get("Status").getAsString());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(order.isFinishing());
	}

	@Test
	public void orderBackButtonIsReachedThroughItsRawId() {
		OrderActivity order = open(OrderActivity.class);
		// The back button is found by its id com_menubtn and finishes the screen.
		click(order, "com_menubtn");
		assertTrue(order.isFinishing());
	}
}
