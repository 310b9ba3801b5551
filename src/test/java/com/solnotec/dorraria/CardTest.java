/*
 * Robolectric tests that sign in, open a home-tab tile and drive the card screens (list, detail,
 * composer and picture picker) against the test server's store. The open helper chains three
 * steps: sign-in, the main screen's current home tab and a tile click. The list helper waits for a
 * ListView's adapter before any row is read. Several tests edit server.store tables before opening
 * a screen or slow chosen server actions first. They then assert both on the views and on the rows
 * stored on the server.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.Card_Activity;
import com.dorraria.activity.Card_D_Activity;
import com.dorraria.activity.HomeActivity;
import com.dorraria.activity.LoginActivity;
import com.dorraria.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zhy.imageloader.Add_CardPicActivity;
import com.zhy.imageloader.Add_Card_Activity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CardTest extends AppHost {
	/** Signs in as wanglaoshi and opens 校长信箱 from the home tab. */
	static Activity open(String tile) {
		// Waiting for the login activity to finish first means next(login) returns the
		// MainActivity, whose current tab is cast to HomeActivity.
		LoginActivity login = SignInTest.signIn("wanglaoshi", "123456");
		waitFor(login::isFinishing);
		HomeActivity home = (HomeActivity) ((MainActivity) next(login)).getCurrentActivity();
		// The tile is a view id name such as g_xiaozhang, so any home-tab tile can be opened this
		// way, not only the one the doc comment names.
		click(home, tile);
		return next(home);
	}

	private static ListView list(Activity activity, String id) {
		ListView list = (ListView) find(activity, id);
		// The adapter is only set once the server's answer has been handled; idle then lets the
		// list lay out its children so getChildAt returns rows.
		waitFor(() -> list.getAdapter() != null);
		idle();
		return list;
	}

	private static int emojis(TextView text) {
		// Counts the ImageSpan objects across the whole text, which is how many emoji codes were
		// drawn as pictures; it casts getText to Spanned, so plain unstyled text would throw
		// ClassCastException.
		return ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class).length;
	}

	@Test
	public void cardsShowNewestFirstWithEmojiAndPicturesAndTheRepliesToMe() {
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		// Row 0 is the newest card, so checking its author and its single emoji span covers both
		// the ordering and the emoji rendering.
		View row = list(cards, "card_listview").getChildAt(0);
		assertEquals("wanglaoshi", ((TextView) row.findViewById(R.id.card_py_username)).getText().toString());
		assertEquals(1, emojis((TextView) row.findViewById(R.id.card_py_content)));
		ImageView picture = (ImageView) ((GridView) row.findViewById(R.id.card_py_gridView)).getChildAt(0).findViewById(R.id.id_item_image);
		// Waits until the grid thumbnail is a decoded bitmap 160 pixels wide, not whatever the
		// grid showed while loading.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160);
		// Tapping a thumbnail starts a viewer whose image_urls extra lists the card's full picture
		// URLs.
		picture.performClick();
		assertEquals(Arrays.asList("http://campus.example/img/card/touying.png"),
				shadowOf(cards).getNextStartedActivity().getStringArrayListExtra("image_urls"));
		// card_my switches the same list to the replies tab; list is called again so the test
		// waits for that tab's adapter.
		click(cards, "card_my");
		list(cards, "card_listview");
		waitFor(() -> find(cards, "wanglaoshi : 教学楼三楼的投影仪坏了，请尽快维修。[1f613]") != null);
		assertTrue(texts(cards).containsAll(Arrays.asList("信息中心今天下午派人去修。", "不客气，有问题随时反映。", "已转告后勤处，下周起增加包子和花卷。")));
	}

	private static boolean avatar(ImageView image) {
		// Avatars go through Universal Image Loader's RoundedBitmapDisplayer, so a RoundedDrawable
		// means a real picture was set rather than a placeholder.
		return image.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable;
	}

	@Test
	public void aReusedRowKeepsItsNewAuthorAndCardWhenTheOldAnswersComeLate() {
		// Adds a reply row on card 2 so the replies tab has a row whose view can later be reused
		// for a reply on card 3.
		server.store.table("card_replies").add(JsonParser.parseString("{\"id\": 6, \"card_id\": 2, \"reply_id\": 0, \"username\": \"lilaoshi\","
				+ " \"username2\": \"wanglaoshi\", \"title\": \"照片拍得真好\", \"date\": \"2015-06-11 08:00:00\"}"));
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		// Actions 18 and 2 are made slow only for the items whose row gets reused. Their stale
		// answers therefore arrive after the answers for the row's new item.
		slow("/Mobile/ashx/UserHandler.ashx", "18", r -> !r.get("username").equals("yizhong"));
		slow("/Mobile/ashx/CardHandler.ashx", "2", r -> r.get("CardId").equals("2"));
		ListView list = list(cards, "card_listview");
		// wanglaoshi's card's row reused for yizhong's card
		View card = list.getAdapter().getView(0, null, list);
		// Passing row 0's view as convertView makes the adapter rebind that same view to item 1
		// while item 0's requests are still pending.
		list.getAdapter().getView(1, card, list);
		click(cards, "card_my");
		ListView mine = list(cards, "card_listview");
		// the row of lilaoshi's reply on card 2 reused for yizhong's reply on card 3
		View reply = mine.getAdapter().getView(0, null, mine);
		mine.getAdapter().getView(1, reply, mine);
		ImageView author = (ImageView) card.findViewById(R.id.card_py_userimage), replier = (ImageView) reply.findViewById(R.id.card_my_userimage);
		TextView replied = (TextView) reply.findViewById(R.id.card_my_ccont);
		// Waits until both reused rows show a rounded avatar and the reply row quotes the card it
		// now belongs to.
		waitFor(() -> avatar(author) && avatar(replier) && replied.getText().toString().startsWith("wanglaoshi : 教学楼"));
		Drawable authorShown = author.getDrawable(), replierShown = replier.getDrawable();
		// Gives the delayed answers time to arrive. assertSame then shows they did not replace the
		// avatar or the quoted card text of the row's new item.
		settle(2500);
		assertSame(authorShown, author.getDrawable());
		assertSame(replierShown, replier.getDrawable());
		assertTrue(replied.getText().toString().startsWith("wanglaoshi : 教学楼"));
	}

	@Test
	public void noCardsLeavesTheListLoading() {
		// Removing index 0 three times empties the table, which holds three cards at start, as the
		// last test's count of 3 shows.
		server.store.table("cards").remove(0);
		server.store.table("cards").remove(0);
		server.store.table("cards").remove(0);
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		settle(500);
		// With no cards, the loading view stays shown instead of an empty list appearing.
		assertTrue(find(cards, "loading").isShown());
	}

	@Test
	public void detailShowsTwoLevelsOfRepliesAndRepliesToTheCardAndToAReply() {
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		// card_py_btn_ok on row 2 opens the detail screen for the third card in the list.
		list(cards, "card_listview").getChildAt(2).findViewById(R.id.card_py_btn_ok).performClick();
		Card_D_Activity detail = (Card_D_Activity) next(cards);
		ListView replies = list(detail, "card_d_list");
		// huifu_two_line holds the second-level replies under the first top-level reply; it starts
		// with two lines.
		LinearLayout twos = (LinearLayout) replies.getChildAt(0).findViewById(R.id.huifu_two_line);
		assertEquals("wanglaoshi 回复 yizhong:谢谢校长！[1f604]", ((TextView) twos.getChildAt(0)).getText().toString());
		assertEquals(2, twos.getChildCount());
		click(detail, "card_add_huifu1");
		click(detail, "card_add_huifu_biaoqing");
		// The face button shows a ViewPager whose first page is a GridView of emoji; clicking item
		// 0 inserts one emoji into the reply box.
		GridView faces = (GridView) ((android.support.v4.view.ViewPager) find(detail, "viewPager1")).getChildAt(0);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		EditText text = (EditText) find(detail, "card_add_huifu_text");
		text.append("好的");
		// In the box the emoji is an ImageSpan, yet the stored title holds its bracketed code
		// followed by the typed text, as the lookup below shows.
		assertEquals(1, emojis(text));
		click(detail, "card_add_huifu_btn");
		waitFor(() -> replies.getCount() == 2);
		JsonObject reply = server.store.find("card_replies", "title", "[1f601]好的");
		// reply_id 0 marks a reply to the card itself rather than to another reply.
		assertEquals("0", reply.get("reply_id").getAsString());
		assertEquals("wanglaoshi", reply.get("username2").getAsString());
		// huifu_one_btn on the first reply makes that reply the target, and the hint names its
		// author.
		click(detail, "huifu_one_btn");
		assertEquals("回复   yizhong", text.getHint().toString());
		text.setText("明白");
		click(detail, "card_add_huifu_btn");
		waitFor(() -> replies.getChildAt(0) != null && ((LinearLayout) replies.getChildAt(0).findViewById(R.id.huifu_two_line)).getChildCount() == 3);
		// A reply to a reply stores the parent's id, 1, in reply_id and appears as a third line
		// under that reply.
		assertEquals("1", server.store.find("card_replies", "title", "明白").get("reply_id").getAsString());
		// Tapping card_add_huifu1 again sets the target back to the card, so this post must carry
		// the same username2 as the first card reply.
		click(detail, "card_add_huifu1");
		text.setText("收到");
		click(detail, "card_add_huifu_btn");
		waitFor(() -> server.store.find("card_replies", "title", "收到") != null);
		assertEquals("wanglaoshi", server.store.find("card_replies", "title", "收到").get("username2").getAsString());
	}

	@Test
	public void newCardWithPicturesIsPostedAndListedFirst() {
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		// Both the 写信 button here and 发表 below are clicked by their text.
		click(cards, "写信");
		Add_Card_Activity add = (Add_Card_Activity) next(cards);
		((EditText) find(add, "card_add_text")).setText("课表什么时候发？");
		click(add, "imgbtn");
		Add_CardPicActivity pick = (Add_CardPicActivity) next(add);
		GridView grid = (GridView) find(pick, "id_gridView");
		// The picker grid shows three images. Items 0 and 2 are ticked, which is why the new
		// card's grid later counts 2.
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		click(pick, "完成");
		// 完成 starts a fresh composer, which must still hold the text typed before picking.
		Add_Card_Activity again = (Add_Card_Activity) next(pick);
		assertEquals("课表什么时候发？", ((EditText) find(again, "card_add_text")).getText().toString());
		click(again, "发表");
		// Posting finishes the composer and the old list, then starts a new Card_Activity where
		// the new card is row 0.
		waitFor(again::isFinishing);
		assertTrue(cards.isFinishing());
		Card_Activity reopened = (Card_Activity) next(again);
		View row = list(reopened, "card_listview").getChildAt(0);
		assertEquals("课表什么时候发？", ((TextView) row.findViewById(R.id.card_py_content)).getText().toString());
		// Cards posted today show a date starting with 今天.
		assertTrue(((TextView) row.findViewById(R.id.card_py_date)).getText().toString().startsWith("今天"));
		assertEquals(2, ((GridView) row.findViewById(R.id.card_py_gridView)).getCount());
		String image = server.store.find("cards", "id", "4").get("image").getAsString();
		// The image field joins picture names with ";;"; element 1 of the split must name an
		// uploaded file that has bytes.
		assertTrue(server.store.file("img/card/" + image.split(";;")[1]).length > 0);
	}

	@Test
	public void backLeavesNoPicturesForTheNextLetterAndARefusedOneSaysSo() {
		Card_Activity cards = (Card_Activity) open("g_xiaozhang");
		click(cards, "写信");
		Add_Card_Activity first = (Add_Card_Activity) next(cards);
		click(first, "imgbtn");
		Add_CardPicActivity pick = (Add_CardPicActivity) next(first);
		GridView grid = (GridView) find(pick, "id_gridView");
		waitFor(() -> grid.getChildCount() == 3);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		click(pick, "完成");
		Add_Card_Activity chosen = (Add_Card_Activity) next(pick);
		assertEquals(1, ((GridView) chosen.findViewById(R.id.main_gridView)).getCount());
		// Backing out of the composer must drop the chosen picture, so the next composer's grid
		// starts with 0 items.
		chosen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(chosen.isFinishing());
		click(cards, "写信");
		Add_Card_Activity add = (Add_Card_Activity) next(cards);
		assertEquals(0, ((GridView) add.findViewById(R.id.main_gridView)).getCount());
		click(add, "发表");
		// Posting an empty letter is refused with the 发表失败 toast. The progress dialog is closed,
		// and the table still holds three cards.
		waitFor(() -> "发表失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(3, server.store.table("cards").size());
	}
}
