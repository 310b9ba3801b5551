/*
 * Robolectric tests for the community forum tab, the post detail screen and the favourites
 * screens, all run against the test server's store. Tests reach the tab by signing in and tapping
 * 社区. They also launch Commun_MyActivity and MyHouseActivity directly with a UserInfo extra. pull
 * fakes the drag gesture on PullDownView, and rows leaves out footer views so counts cover posts
 * only. Some tests replace server.on handlers mid-test to delay, empty or fail given actions. They
 * then check that the screens stay consistent.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.webkit.WebView;

import com.dorraria.activity.CommunityActivity;
import com.dorraria.activity.Commun_DetailedActivity;
import com.dorraria.activity.Commun_MyActivity;
import com.dorraria.activity.HomeActivity;
import com.dorraria.activity.MainActivity;
import com.dorraria.activity.MyHouseActivity;
import com.dorraria.activity.MyHouseContent;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.PullRefresh.PullDownView;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTest extends AppHost {
	private MainActivity community(String name) {
		Activity login = SignInTest.signIn(name, "123456");
		waitFor(login::isFinishing);
		MainActivity main = (MainActivity) next(login);
		click(main, "社区");
		// The first seeded post's title both proves the list loaded and is the item that firstPost
		// taps.
		waitFor(() -> find(main, "高三第一次模拟考试安排") != null);
		return main;
	}

	private static int rows(ListView list) {
		// The wrapped adapter's count includes footer views such as the 更多 footer, so subtracting
		// them leaves post rows; header views are not subtracted.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(View pullDownView) {
		// Presses at (100, 10), moves and lifts at (100, 500) in 50 ms steps; the tests' waits
		// show this 490-pixel drag starts a refresh.
		long t = SystemClock.uptimeMillis();
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
	}

	private Commun_DetailedActivity firstPost(String name) {
		MainActivity main = community(name);
		click(main, "高三第一次模拟考试安排");
		// peekNextStartedActivity looks without taking the intent, so next(main) still receives
		// the detail screen.
		waitFor(() -> shadowOf((Activity) main).peekNextStartedActivity() != null);
		Commun_DetailedActivity detail = (Commun_DetailedActivity) next(main);
		// Waits for a comment's text so the detail's comment list has loaded before tests use it.
		waitFor(() -> find(detail, "考试范围是哪些？") != null);
		return detail;
	}

	@Test
	public void listShowsPostsWithCountsLoadsTheNextPageAndPullReloadsTheFirst() {
		MainActivity main = community("yizhong");
		CommunityActivity tab = (CommunityActivity) main.getCurrentActivity();
		ListView list = ((PullDownView) tab.findViewById(R.id.community_listview)).getListView();
		// The first page holds ten posts.
		assertEquals(10, rows(list));
		View row = list.getChildAt(0);
		// The favourite count is waited for. The comment and view counts are asserted straight
		// after, so they are set by the time the favourite count appears.
		waitFor(() -> "2".equals(((TextView) row.findViewById(R.id.community_shoucang)).getText().toString()));
		assertEquals("3", ((TextView) row.findViewById(R.id.community_pinglun)).getText().toString());
		assertEquals("100", ((TextView) row.findViewById(R.id.community_liulan)).getText().toString());
		assertEquals("2025-03-20", ((TextView) row.findViewById(R.id.community_date)).getText().toString().trim());
		// Selecting position 10 brings the footer into view; 更多 then loads four more posts, giving
		// 14.
		list.setSelection(10);
		idle();
		click(main, "更多");
		waitFor(() -> rows(list) == 14);
		list.setSelection(14);
		idle();
		// A second 更多 at the end of the data adds nothing and the count stays 14.
		click(main, "更多");
		settle(500);
		assertEquals(14, rows(list));
		// Renaming post 14 on the server and pulling at the top shows the new title. The row count
		// stays 14 rather than growing.
		server.store.find("forums", "ForumID", "14").addProperty("ForumTitle", "高三模拟考试延期");
		list.setSelection(0);
		idle();
		pull(tab.findViewById(R.id.community_listview));
		waitFor(() -> find(main, "高三模拟考试延期") != null);
		assertEquals(14, rows(list));
	}

	@Test
	public void pullAfterAnEmptyListShowsThePostsWithTheirOwnCountsAndAnEmptyPageEndsTheLoading() {
		// asList returns the table's live list, so clearing it empties the stored forums; kept
		// holds the elements to add back later.
		List<JsonElement> posts = server.store.table("forums").asList();
		List<JsonElement> kept = new ArrayList<JsonElement>(posts);
		posts.clear();
		Activity login = SignInTest.signIn("yizhong", "123456");
		waitFor(login::isFinishing);
		MainActivity main = (MainActivity) next(login);
		click(main, "社区");
		CommunityActivity tab = (CommunityActivity) main.getCurrentActivity();
		View pullDown = tab.findViewById(R.id.community_listview);
		ListView list = ((PullDownView) pullDown).getListView();
		settle(300);
		pull(pullDown);
		// After an empty first load, a pull must still end the 正在刷新... indicator.
		waitFor(() -> find(main, "正在刷新...") == null);
		posts.addAll(kept);
		pull(pullDown);
		// Once the posts are restored, a second pull fills ten rows.
		waitFor(() -> rows(list) == 10);
		// a row shown for the first post and at once reused for the sixth, whose counts come first
		server.on("/Mobile/ashx/UserHandler.ashx", "34", r -> {
			if ("14".equals(r.get("ForumID"))) server.store.wait(800);
			return String.valueOf(server.store.where("favourites", f -> f.get("ForumID").getAsString().equals(r.get("ForumID"))).size());
		});
		ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		// The view is bound to row 0, post 14, and at once rebound to row 5, whose count answer
		// returns first. Post 14's late answer must not overwrite the row.
		View row = adapter.getView(5, adapter.getView(0, null, list), list);
		// 1500 ms lets post 14's delayed count arrive before the row is checked for id 9 and its
		// own count of 1.
		settle(1500);
		assertEquals("9", ((TextView) row.findViewById(R.id.community_id)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.community_shoucang)).getText().toString());
		list.setSelection(10);
		idle();
		// With action 12 answering empty, 更多 must bring the footer back without adding rows.
		server.on("/Mobile/ashx/UserHandler.ashx", "12", r -> "");
		click(main, "更多");
		waitFor(() -> find(main, "更多") != null);
		assertEquals(10, rows(list));
	}

	@Test
	public void postShowsItsCommentsWithAvatarsAndAReplyWithEmojiAppearsAtOnce() {
		Commun_DetailedActivity detail = firstPost("yizhong");
		// com_d_count is one more than the 100 views the list showed for this post.
		assertEquals("101", ((TextView) detail.findViewById(R.id.com_d_count)).getText().toString());
		ListView comments = (ListView) detail.findViewById(R.id.com_d_list);
		assertEquals(3, comments.getCount());
		ImageView avatar = (ImageView) comments.getChildAt(0).findViewById(R.id.com_d_list_img);
		// Waits for a known pixel colour at (5, 5), so a placeholder drawable does not pass.
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(5, 5) == 0xFFD81B60);
		click(detail, "回复");
		// 回复 with an empty box posts nothing, so the count stays 3.
		settle(500);
		assertEquals(3, comments.getCount());
		click(detail, "com_d_e_biaoqing");
		// The face button shows the lin panel, whose first page holds 24 faces.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lin).getVisibility());
		GridView faces = (GridView) ((android.support.v4.view.ViewPager) detail.findViewById(R.id.viewPager)).getChildAt(0);
		assertEquals(24, faces.getCount());
		EditText edit = (EditText) detail.findViewById(R.id.editEmojicon);
		edit.setText("第一考场已布置");
		// Clicking face item 3 appends its bracketed code after the existing text.
		faces.performItemClick(faces.getChildAt(3), 3, 3);
		assertEquals("第一考场已布置[1f604]", edit.getText().toString());
		// A successful send hides the panel. It stores the text with its code as huifuContent
		// under huifuId 5 and adds a fourth row.
		click(detail, "回复");
		waitFor(() -> comments.getCount() == 4);
		assertEquals(View.GONE, detail.findViewById(R.id.lin).getVisibility());
		assertEquals("第一考场已布置[1f604]", server.store.find("forum_replies", "huifuId", "5").get("huifuContent").getAsString());
		assertTrue(texts(detail).contains("第一考场已布置[1f604]"));
		// Action 13 now returns HTTP 503 with an empty body. The screen shows 网络有误, keeps the
		// typed text and adds no row.
		server.on("/Mobile/ashx/UserHandler.ashx", "13", r -> new StubServer.Reply(503, "text/plain", new byte[0]));
		edit.setText("考场在三楼");
		click(detail, "回复");
		waitFor(() -> "网络有误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("考场在三楼", edit.getText().toString());
		assertEquals(4, comments.getCount());
		// wanglaoshi's comment's row reused for yizhong's before wanglaoshi's avatar came
		slow("/Mobile/ashx/UserHandler.ashx", "18", r -> r.get("username").equals("wanglaoshi"));
		View row = comments.getAdapter().getView(0, null, comments);
		comments.getAdapter().getView(1, row, comments);
		ImageView reused = (ImageView) row.findViewById(R.id.com_d_list_img);
		Drawable placeholder = reused.getDrawable();
		waitFor(() -> reused.getDrawable() != placeholder);
		Drawable shown = reused.getDrawable();
		settle(2500);
		// After the delayed answer has had time to arrive, the row must still show the avatar it
		// first received.
		assertSame(shown, reused.getDrawable());
	}

	@Test
	public void favouriteIsStoredOnceAndShareAndTheMenuDoTheSame() {
		Commun_DetailedActivity detail = firstPost("wanglaoshi");
		// The first favourite succeeds. menu item_btn3 then reports the post as already
		// favourited, and only one row exists for ForumID 14 and UserId 2.
		click(detail, "收藏");
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, "com_menu");
		PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_btn3));
		waitFor(() -> "该文章已收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.store.where("favourites", f -> f.get("ForumID").getAsInt() == 14 && f.get("UserId").getAsInt() == 2).size());
		click(detail, "分享");
		// 分享 starts a chooser whose wrapped intent's text ends with the post's show-page path for
		// fid=14.
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
				.endsWith("/Mobile/show/show_fourm.aspx?fid=14"));
		// Menu item_btn2 starts the same kind of chooser as the 分享 button.
		shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_btn2));
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
	}

	private static Commun_MyActivity myPosts(int id) {
		// A UserInfo with both ids and user type 1 lets Commun_MyActivity load that user's
		// favourites without signing in.
		UserInfo user = new UserInfo();
		user.setUserID(id);
		user.setUserId2(id);
		user.setUserType(1);
		return launch(Commun_MyActivity.class, new Intent().putExtra("user", user));
	}

	private static void tick(ListView list, int row) {
		// item_cb is the row's checkbox; each performClick toggles it, so two clicks untick it.
		list.getChildAt(row).findViewById(R.id.item_cb).performClick();
	}

	@Test
	public void favouritesCountOpenAPostAndDeleteTheTickedOnesOnly() {
		Activity login = SignInTest.signIn("yizhong", "123456");
		waitFor(login::isFinishing);
		HomeActivity home = (HomeActivity) ((MainActivity) next(login)).getCurrentActivity();
		click(home, "g_shoucang");
		MyHouseActivity house = (MyHouseActivity) next(home);
		// The 3 shown on the favourites screen is this account's favourite count, matching the
		// three list rows below.
		waitFor(() -> find(house, "3") != null);
		click(house, "收藏的帖子");
		Commun_MyActivity mine = (Commun_MyActivity) next(house);
		waitFor(() -> find(mine, "高三第一次模拟考试安排") != null);
		ListView list = (ListView) mine.findViewById(R.id.com_my_listview);
		assertEquals(3, list.getCount());
		click(mine, "高三第一次模拟考试安排");
		MyHouseContent page = (MyHouseContent) next(mine);
		// Opening a favourite loads the post's show page for fid=14 in a WebView on
		// MyHouseContent.
		assertEquals("http://app.school.example/Mobile/show/show_fourm.aspx?fid=14",
				shadowOf((WebView) page.findViewById(R.id.house_my_contextview)).getLastLoadedUrl());
		click(mine, "编辑");
		assertEquals(View.VISIBLE, mine.findViewById(R.id.communit_my_line).getVisibility());
		// Row 0 is ticked and row 1 ticked then unticked, so only one favourite is deleted, as the
		// message's (1) shows.
		tick(list, 0);
		tick(list, 1);
		tick(list, 1);
		click(mine, "删除");
		waitFor(() -> find(mine, "删除成功，共删除(1)个选项") != null);
		// 确定 restarts the screen, which then lists two favourites without the deleted post.
		click(mine, "确定");
		Commun_MyActivity after = (Commun_MyActivity) next(mine);
		waitFor(() -> find(after, "语文组公开课：古诗词鉴赏") != null);
		assertEquals(2, ((ListView) after.findViewById(R.id.com_my_listview)).getCount());
		assertNull(find(after, "高三第一次模拟考试安排"));
	}

	@Test
	public void selectAllCountsTheOnesAlreadyGoneAsFailed() {
		Commun_MyActivity mine = myPosts(1);
		waitFor(() -> find(mine, "高三第一次模拟考试安排") != null);
		click(mine, "编辑");
		click(mine, "全选");
		// All rows are ticked, then one is removed on the server before deleting. The message
		// reports two deleted and one failed, and one favourites row remains in the whole table.
		server.store.table("favourites").remove(server.store.find("favourites", "id", "2"));
		click(mine, "删除");
		waitFor(() -> find(mine, "部分删除成功，共删除(2)个选项。1个选项删除失败.") != null);
		assertEquals(1, server.store.table("favourites").size());
	}

	@Test
	public void noFavouritesGiveACountOfNoneAndAnEmptyList() {
		UserInfo user = new UserInfo();
		user.setUserID(2);
		// User 2 has no favourites, so the screen's count reads 0.
		MyHouseActivity house = launch(MyHouseActivity.class, new Intent().putExtra("user", user));
		waitFor(() -> find(house, "0") != null);
		Commun_MyActivity mine = myPosts(2);
		settle(500);
		// With nothing to list, no adapter is ever set.
		assertNull(((ListView) mine.findViewById(R.id.com_my_listview)).getAdapter());
		click(mine, "编辑");
		click(mine, "全选");
		// Select all on the empty list leaves a count of 0.
		assertEquals(0, ((ListView) mine.findViewById(R.id.com_my_listview)).getCount());
	}
}
