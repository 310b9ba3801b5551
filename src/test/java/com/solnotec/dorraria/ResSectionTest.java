/*
 * Drives the resources section under Robolectric. It launches MainActivity, switches its tabs,
 * searches, walks the category tree, opens channel and popup lists, and checks the resource and
 * article detail screens. Lists and details fill in after background requests, so each step polls
 * with waitFor. hold returns a latch that keeps one list answer back until countDown, which lets a
 * test look at the screen meanwhile or scroll twice before a page arrives. The main field is set
 * by open or by the article test and is read by popup, so popup needs one of those first.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.db.CollectTakeAdapter;
import com.example.gkw.ArticleDetailActivity;
import com.example.gkw.BeikeActivity;
import com.example.gkw.ChannelActivity;
import com.example.gkw.FeedbackActivity;
import com.example.gkw.MainActivity;
import com.example.gkw.ResSearchListActivity;
import com.example.gkw.ResdetailedActivity;
import com.example.gkw.SetingActivity;
import com.example.util.XMLParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The resources section, opened as the campus home tab's 资源 button opens it. */
public class ResSectionTest extends AppHost {
	/**
	 * Handler path for the channel, grade and hot lists; hold pairs it with a second key such as
	 * tp, grade or hot to pick which answer to keep back.
	 */
	private static final String LISTS = "/app/activity/ActivityHander.ashx";
	/**
	 * Set by open or by the article test; popup clicks on it, so it must already be launched.
	 */
	private MainActivity main;

	/**
	 * Tapping the tab starts background loading, so the wait on a known text makes later clicks
	 * find filled views.
	 */
	private void open(String tab, String shown) {
		main = launch(MainActivity.class, new Intent());
		click(main, tab);
		waitFor(() -> find(main, shown) != null);
	}

	/** The titles of a list's rows (its first list on screen). */
	private static List<String> titles(Activity activity) {
		// Every list screen checked here names its list reslist.
		ListView list = (ListView) find(activity, "reslist");
		List<String> titles = new ArrayList<String>();
		// Footer rows such as the loading footer are left out by subtracting getFooterViewsCount;
		// for example, 9 adapter items with 1 footer give 8 titles. A null adapter ends the loop
		// at once and gives an empty list, so waitFor can poll before the list is set up.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			// Each row item is a map whose title key holds the shown title.
			titles.add(((Map<?, ?>) list.getAdapter().getItem(i)).get("title").toString());
		}
		return titles;
	}

	/** What the framework reports when a list is scrolled to its end (the loading footer shown) and stops. */
	/** Taps a popup entry from the current screen's title button; returns the list it opens outside the group. */
	private List<String> popup(String entry, String type, String tap) {
		// progressImage is the title button that shows the popup. entry is a popup line, and tap,
		// when given, is a choice made on the screen it opens (a year, province or subject) before
		// the list starts.
		click(main, "progressImage");
		click(main, entry);
		if (tap != null) click(main, tap);
		Activity list = next(main);
		// The list must come with the type extra for its entry, e.g. zhenti for 真题.
		assertEquals(type, list.getIntent().getStringExtra("type"));
		waitFor(() -> !titles(list).isEmpty());
		return titles(list);
	}

	private static String shared(Activity activity) {
		// The next started activity is the share chooser; its EXTRA_INTENT wraps the send intent
		// whose EXTRA_TEXT carries the link.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void tabsSwitchAndTheMenuSearchesOpensSettingsAndFeedbackAndExits() {
		// The category tab is ready once 必修一 shows.
		open("main_tab_catagory", "必修一");
		assertEquals("catagory", main.getTabHost().getCurrentTabTag());
		ShadowActivity shadow = shadowOf((Activity) main);
		shadow.clickMenuItem(R.id.menu_search);
		((EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildAt(0)).setText("真题");
		click(main, "确定");
		Activity list = next(main);
		waitFor(() -> !titles(list).isEmpty());
		// The four matches must come in this order.
		assertEquals(Arrays.asList("2013年北京市高考语文真题", "2013年全国新课标卷数学真题", "2012年江苏高考英语真题", "2012年广东高考物理真题"), titles(list));
		assertEquals("关键字搜索:真题", ((TextView) find(list, "titleText")).getText().toString());
		shadow.clickMenuItem(R.id.menu_setup);
		assertEquals(SetingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.menu_feedback);
		assertEquals(FeedbackActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		// Exit must finish the search list as well as the main screen.
		shadow.clickMenuItem(R.id.menu_exit);
		assertTrue(main.isFinishing() && list.isFinishing());
	}

	@Test
	public void aSearchWithNoMatchSaysSo() {
		for (String key : new String[] { "微积分", "北京&真题" }) { // the & is part of the keyword
			// Resetting the toast stops the previous round's message from satisfying this round's
			// wait.
			ShadowToast.reset();
			ResSearchListActivity list = launch(ResSearchListActivity.class, new Intent().putExtra("type", "search").putExtra("key", key));
			waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
			assertTrue(titles(list).isEmpty());
		}
	}

	@Test
	public void theCategoryTreeSwitchesSubjectsDrillsDownGoesUpAndOpensALeaf() {
		open("main_tab_catagory", "必修一");
		// Picking 物理 loads its books, among them 选修3-1, and marks beike_wuli selected while the
		// other subject buttons are cleared.
		click(main, "物理");
		waitFor(() -> find(main, "选修3-1") != null);
		assertTrue(find(main, "beike_wuli").isSelected());
		assertFalse(find(main, "beike_yuwen").isSelected());
		click(main, "beike_yuwen");
		waitFor(() -> find(main, "必修二") != null);
		click(main, "必修一");
		waitFor(() -> find(main, "第二单元 古代记叙散文") != null);
		// ivSettings goes up one level, from the units of 必修一 back to the books of 语文.
		click(main, "ivSettings");
		waitFor(() -> find(main, "必修二") != null);
		click(main, "ivSettings"); // a subject has no parent: nothing is asked
		assertTrue(find(main, "beikelist").isShown());
		click(main, "必修一");
		waitFor(() -> find(main, "第一单元 现代新诗") != null);
		// A unit with no children opens a list screen whose key is the node's code, 010101.
		click(main, "第一单元 现代新诗");
		Activity list = next(main);
		assertEquals("010101", list.getIntent().getStringExtra("key"));
		waitFor(() -> !titles(list).isEmpty());
		assertEquals(Arrays.asList("现代新诗单元检测题", "《沁园春·长沙》教案"), titles(list));
	}

	@Test
	public void aChannelOpensInTheGroupShowsTypeDateSizePointsAndPagesOnScroll() {
		open("main_tab_catagory", "必修一");
		// With the tp answer held, the channel screen can be seen showing its progress bar.
		CountDownLatch answer = hold(LISTS, "tp");
		click(main, "progressImage");
		click(main, "试卷");
		// The channel is nested two levels deep: BeikeActivity under the tab tag catagory, and
		// ChannelActivity inside its own LocalActivityManager.
		BeikeActivity beike = (BeikeActivity) main.getLocalActivityManager().getActivity("catagory");
		ChannelActivity channel = (ChannelActivity) beike.getLocalActivityManager().getActivity("ChannelActivity");
		idle(200);
		assertTrue(find(channel, "articleprogressBar") != null); // fetched off the main thread, the screen goes on meanwhile
		answer.countDown();
		// Eight rows make up the first page.
		waitFor(() -> titles(channel).size() == 8);
		assertTrue(texts(main).containsAll(Arrays.asList("试卷", "来源:教育部考试中心 分类:试卷 下载:980 次  大小:860KB", "2013", "免费", "2点")));
		// A fresh hold for the next page, since the first latch was already released.
		answer = hold(LISTS, "tp");
		scrollToEnd(channel);
		idle(200);
		scrollToEnd(channel); // again before the page comes: asked once
		answer.countDown();
		waitFor(() -> titles(channel).size() == 9);
		// The extra settle gives a duplicate request time to land; the count must still be 9.
		settle(300);
		assertEquals(9, titles(channel).size());
		// The ninth row is appended after the first page.
		assertEquals("南京市2013年高一期中历史试卷", titles(channel).get(8));
	}

	@Test
	public void thePopupsOtherEntriesOpenTheirLists() {
		open("main_tab_catagory", "必修一");
		CountDownLatch answer = hold(LISTS, "grade");
		click(main, "progressImage");
		click(main, "高二");
		BeikeActivity beike = (BeikeActivity) main.getLocalActivityManager().getActivity("catagory");
		// GradeActivity lives in the same BeikeActivity group as the channel screen.
		Activity grade = beike.getLocalActivityManager().getActivity("GradeActivity");
		idle(200);
		assertTrue(find(grade, "articleprogressBar") != null); // fetched off the main thread, the screen goes on meanwhile
		answer.countDown();
		waitFor(() -> titles(grade).size() == 7);
		assertEquals("山东省实验中学高二期末生物试卷", titles(grade).get(0));
		// Each remaining entry opens its list as a new screen, and popup checks that list's type
		// extra.
		assertEquals(Arrays.asList("2012年江苏高考英语真题", "2012年广东高考物理真题"), popup("真题", "zhenti", "2012"));
		assertEquals(Arrays.asList("2012年广东高考物理真题", "现代新诗单元检测题", "细胞的结构 课件", "中国地形图 高清素材"),
				popup("地区", "prv", "广东省"));
		assertEquals(Arrays.asList("浙江省2014届高三联考化学试卷", "物质的量 教学设计", "高中化学实验视频素材"), popup("学科", "catetory", "化学"));
		// 原创 and 首发 open their lists with no further choice, so tap is null and only the five rows
		// are counted.
		assertEquals(5, popup("原创", "yuanchuang", null).size());
		assertEquals(5, popup("首发", "shoufa", null).size());
		assertEquals(Arrays.asList("2013年全国新课标卷数学真题", "高考作文素材：人物篇"), popup("热点", "hot", null).subList(0, 2));
	}

	@Test
	public void aResourceDetailShowsItsPageSharesAndCollectsOnceAndItsListPagesInPlace() {
		ResSearchListActivity list = launch(ResSearchListActivity.class, new Intent().putExtra("type", "hot"));
		waitFor(() -> !titles(list).isEmpty());
		click(list, "2013年全国新课标卷数学真题");
		ResdetailedActivity detail = (ResdetailedActivity) next(list);
		waitFor(() -> find(detail, "res_title_bar") != null);
		// The id 102 shown here is also carried by the share link and by the stored favourite.
		assertEquals("102", ((TextView) detail.findViewById(R.id.res_id)).getText().toString());
		String page = shadowOf((WebView) find(detail, "resdetailed_contents")).getLastLoadedUrl();
		// The page URL is fetched again with XMLParser to check it serves this resource's heading.
		assertTrue(new XMLParser().getXmlFromUrl(page).contains("<h3>2013年全国新课标卷数学真题</h3>"));
		// bottom_bar_image4 shares the resource.
		click(detail, "bottom_bar_image4");
		assertTrue(shared(detail).contains("index.aspx?id=102"));
		// bottom_bar_image5 opens the menu that holds 收藏. A second 收藏 finds the stored record and
		// says so instead of adding it again.
		click(detail, "bottom_bar_image5");
		click(detail, "收藏");
		assertEquals("2013年全国新课标卷数学真题已加入收藏夹", ShadowToast.getTextOfLatestToast());
		click(detail, "收藏");
		assertEquals("该记录已经存在", ShadowToast.getTextOfLatestToast());
		// Exactly one stored row shows the repeated tap added no duplicate.
		List<HashMap<String, String>> collected = new CollectTakeAdapter(detail).GetCollectTake(1, 0);
		assertEquals(1, collected.size());
		// The stored row keeps the id under id, the date under artist and the size under duration.
		assertEquals(Arrays.asList("102", "2013-06-07", "860KB"),
				Arrays.asList(collected.get(0).get("id"), collected.get(0).get("artist"), collected.get(0).get("duration")));
		CountDownLatch answer = hold(LISTS, "hot");
		// Sixteen rows after paging means exactly one more page was appended.
		scrollToEnd(list);
		scrollToEnd(list); // again before the next page comes: asked once
		answer.countDown();
		waitFor(() -> titles(list).size() == 16);
		settle(300);
		assertEquals(16, titles(list).size());
		assertTrue(((ListView) find(list, "reslist")).getFirstVisiblePosition() > 0); // not back at the top
	}

	@Test
	public void aResourceWhoseDetailsDoNotComeSaysSoItsButtonsWaitAndItsTimerEndsWithIt() {
		// Threads alive before the screen is built are recorded so the one timer it starts can be
		// told apart.
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		// setup takes the screen through create, start and resume; rid 999 has no details to load.
		ActivityController<ResdetailedActivity> screen = Robolectric.buildActivity(ResdetailedActivity.class, new Intent().putExtra("rid", "999")).setup();
		ResdetailedActivity detail = screen.get();
		click(detail, "bottom_bar_image3"); // the details not yet here
		waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
		// Once the details have failed, 收藏 through bottom_bar_image5 must store nothing.
		click(detail, "bottom_bar_image3");
		click(detail, "bottom_bar_image5");
		click(detail, "收藏");
		assertTrue(new CollectTakeAdapter(detail).GetCollectTake(1, 0).isEmpty());
		List<Thread> timers = new ArrayList<Thread>();
		// java.util.Timer names its threads Timer-N; exactly one new such thread must exist.
		for (Thread t : Thread.getAllStackTraces().keySet()) if (!before.contains(t) && t.getName().startsWith("Timer-")) timers.add(t);
		assertEquals(1, timers.size());
		// Destroying the screen must end that timer thread.
		screen.destroy();
		waitFor(() -> !timers.get(0).isAlive());
	}

	@Test
	public void articlesPageByChannelAndADetailStepsThroughItsChannelAndShares() {
		// The first article page is held so the switch to btn2 happens while it is still on its
		// way.
		CountDownLatch answer = hold("/app/activity/ActivityarticleHandler.ashx", "initarticle");
		main = launch(MainActivity.class, new Intent());
		click(main, "main_tab_home");
		click(main, "btn2"); // before the first channel's page comes: it is not shown in the second's list
		answer.countDown();
		waitFor(() -> find(main, "理综答题时间分配建议") != null);
		// settle lets the held first-channel page land before checking it did not reach the second
		// channel's list.
		settle(300);
		assertTrue(find(main, "2014年高考报名人数公布") == null);
		click(main, "btn1");
		// The first channel shows 8 rows, and scrolling to the end brings it to 10.
		waitFor(() -> titles(main).size() == 8);
		scrollToEnd(main);
		waitFor(() -> titles(main).size() == 10);
		assertEquals("2014年高考时间确定", titles(main).get(9));
		click(main, "btn2");
		waitFor(() -> find(main, "理综答题时间分配建议") != null);
		// The pager follows the channel buttons: btn2 is page index 1.
		assertEquals(1, ((ViewPager) find(main, "pager")).getCurrentItem());
		click(main, "理综答题时间分配建议");
		ArticleDetailActivity detail = (ArticleDetailActivity) next(main);
		// The article detail gets its channel id 10 as cid.
		assertEquals("10", detail.getIntent().getStringExtra("cid"));
		WebView web = (WebView) detail.findViewById(R.id.res_contents);
		waitFor(() -> web.isShown() && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("理综答题时间分配建议"));
		// bottom_bar_image2 steps to 高考前一个月如何复习; bottom_bar_image3 later steps back to the first
		// article.
		click(detail, "bottom_bar_image2");
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains("高考前一个月如何复习"));
		click(detail, "bottom_bar_image2"); // the channel's newest has no previous
		waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
		click(detail, "bottom_bar_image3");
		waitFor(() -> web.isShown() && shadowOf(web).getLastLoadDataWithBaseURL().data.contains("理综答题时间分配建议"));
		click(detail, "bottom_bar_image4");
		// The shared link carries the article id 519.
		assertTrue(shared(detail).contains("index.aspx?id=519"));
	}
}
