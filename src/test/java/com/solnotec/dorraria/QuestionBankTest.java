/*
 * Drives the question-bank screens end to end under Robolectric. Each test opens the main screen
 * or a list screen, then clicks through tabs, lists and the viewer's bottom bar. It checks what
 * the lists hold, what the viewer shows and which toasts appear. The helpers read a list back as
 * one map field of each adapter item. They reach views on the pager's pages through the mViews
 * field of RessActivity, and they wait for the viewer's title before a step is checked. open sets
 * main and ress, so it must run before rows reads from main or before onPage is called.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.example.db.CollectTakeAdapter;
import com.example.gkw.MainActivity;
import com.example.gkw.PaperDetailActivity;
import com.example.gkw.RessActivity;
import com.example.gkw.TikuSearchListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question bank: the resources section's 题库 tab, its lists and the question viewer. */
public class QuestionBankTest extends AppHost {
	/**
	 * Set by open; the host screen whose tabs and lists the tests click and read.
	 */
	private MainActivity main;
	/**
	 * The section screen held under the "car" tag; its title text and pager pages are read from
	 * it.
	 */
	private RessActivity ress;

	/** The 题库 tab on one of its pages (btn1 试卷 … btn5 组卷). */
	private void open(String page) {
		main = launch(MainActivity.class, new Intent());
		click(main, "main_tab_car");
		// The tab content is a child activity of main's local activity manager, so it is fetched
		// by its tag after the tab click rather than launched on its own.
		ress = (RessActivity) main.getLocalActivityManager().getActivity("car");
		// The page button is clicked on main because the child's views are shown inside main's
		// window.
		click(main, page);
	}

	/** The given field of each row of the shown list with the given id. */
	private static List<String> rows(Activity activity, String id, String key) {
		// A missing view or adapter gives an empty list instead of failing, so waitFor can poll
		// before the list exists.
		AdapterView<?> list = (AdapterView<?>) find(activity, id);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Null items are skipped and never count toward the size; each kept item must be a Map
			// whose field is a String, or the cast throws.
			if (list.getAdapter().getItem(i) != null) rows.add((String) ((Map<?, ?>) list.getAdapter().getItem(i)).get(key));
		}
		return rows;
	}

	private static void waitForRows(Activity activity, String id, String key, int count) {
		// The condition is equality, so it holds only while the list has exactly count items.
		waitFor(() -> rows(activity, id, key).size() == count);
	}

	private View onPage(int page, int id) {
		// page indexes ress's mViews list; in these tests 3 is the btn4 search page and 4 is the
		// btn5 组卷 page, and ids are looked up under that page's root only.
		return ReflectionHelpers.<List<View>>getField(ress, "mViews").get(page).findViewById(id);
	}

	/** Opens the viewer the last screen started and waits for its question. */
	private static PaperDetailActivity viewer(Activity from, String title) {
		// next returns the screen that from started; the cast fails if that screen is not the
		// viewer.
		PaperDetailActivity detail = (PaperDetailActivity) next(from);
		waitFor(() -> shows(detail, title));
		return detail;
	}

	private static boolean shows(Activity detail, String title) {
		// Both the title bar and the matching title are required, so a viewer that has no layout
		// yet, or still shows the previous question, does not count.
		return find(detail, "res_title_bar") != null && title.equals(text(detail, R.id.paper_detail_title));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void step(Activity detail, String button, String title) {
		// Clicks a bottom-bar button by its id name and waits until the viewer shows the given
		// question.
		click(detail, button);
		waitFor(() -> shows(detail, title));
	}

	private static void stepPast(Activity detail, String button, String message) {
		// Reset first so that an older toast with the same text cannot end the wait early.
		ShadowToast.reset();
		click(detail, button);
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theSubjectChoiceReloadsThePaperListWhichPagesOnScroll() {
		open("btn1");
		waitForRows(main, "reslist", "title", 15);
		assertEquals("题库--语文", text(ress, R.id.titleText));
		// The latch holds back the paper handler's answer to the second-page request until it
		// counts down, so both scrolls below happen while that page is still pending.
		CountDownLatch answer = hold("/app/activity/ActivityTKHander.ashx", "initpaper");
		scrollToEnd(main);
		scrollToEnd(main); // again before the page comes: asked once
		answer.countDown();
		// 15 first-page rows plus 9 from the second page.
		waitForRows(main, "reslist", "title", 24);
		settle(300);
		// Still 24 after settling, so the repeated scroll added no rows.
		assertEquals(24, rows(main, "reslist", "title").size());
		assertEquals("2012年高考语文北京卷", rows(main, "reslist", "title").get(23));
		// progressImage opens the subject chooser; picking 数学 reloads the list with three papers,
		// retitles the screen and stores subID "2" in the resspaper preferences.
		click(main, "progressImage");
		click(main, "数学");
		waitForRows(main, "reslist", "title", 3);
		assertEquals(Arrays.asList("2014届北京西城区高三期中数学试卷(理)", "2013年高考数学全国新课标卷I(理)", "2013年高考数学北京卷(理)"),
				rows(main, "reslist", "title"));
		assertEquals("题库--数学", text(ress, R.id.titleText));
		assertEquals("2", ress.getSharedPreferences("resspaper", Context.MODE_PRIVATE).getString("subID", null));
		click(main, "btn2"); // chosen on a neighbouring page, the paper list follows
		click(main, "progressImage");
		click(main, "语文");
		click(main, "btn1");
		waitForRows(main, "reslist", "title", 15);
		click(main, "btn3"); // the paper list's page is let go, then built again from its first page
		idle(1000);
		// The decor view is drawn into an offscreen 720×1280 ARGB bitmap, which gives the layout
		// real frames to draw.
		Canvas screen = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
		main.getWindow().getDecorView().draw(screen); // the scroll ends as the screen draws
		main.getWindow().getDecorView().draw(screen);
		click(main, "btn1");
		// Rebuilt from its first page, the list again shows 15 rows and still pages to 24 on
		// scroll.
		waitForRows(main, "reslist", "title", 15);
		scrollToEnd(main);
		waitForRows(main, "reslist", "title", 24);
	}

	@Test
	public void aPaperShowsItsQuestionsOneByOneSharesAndCollects() {
		open("btn1");
		waitForRows(main, "reslist", "title", 15);
		click(main, "2013年高考语文全国新课标卷I");
		PaperDetailActivity detail = viewer(main, "下列各句中，加点的成语使用恰当的一项是");
		// A paper opened from the paper list passes ac=group to the viewer.
		assertEquals("group", detail.getIntent().getStringExtra("ac"));
		assertEquals("题型：选择题  知识点:成语运用", text(detail, R.id.paper_detail_artist));
		assertEquals("2013-06-20", text(detail, R.id.paper_detail_duration));
		// The star rating must be exactly 3, with zero tolerance.
		assertEquals(3f, ((RatingBar) detail.findViewById(R.id.ratingbar_Small)).getRating(), 0);
		// The question body is the HTML last handed to the WebView with a base URL; it ends with
		// the reference answer block.
		String page = shadowOf((WebView) detail.findViewById(R.id.res_contents)).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<u>首鼠两端</u>") && page.endsWith("【参考答案】</p><div >B</div>"));
		step(detail, "bottom_bar_image3", "下列各句中，没有语病的一句是");
		step(detail, "bottom_bar_image2", "下列各句中，加点的成语使用恰当的一项是");
		// Going back from the first question keeps the current title and only shows this toast.
		stepPast(detail, "bottom_bar_image2", "已经是第一道试题");
		step(detail, "bottom_bar_image3", "下列各句中，没有语病的一句是");
		// bottom_bar_image5 opens the menu holding 分享 and 收藏; sharing starts a chooser whose
		// wrapped send intent carries the current question's PaperId 2002.
		click(detail, "bottom_bar_image5");
		click(detail, "分享");
		Intent chooser = shadowOf(detail).getNextStartedActivity();
		assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("PaperId=2002 "));
		click(detail, "bottom_bar_image5");
		click(detail, "收藏");
		assertEquals("下列各句中，没有语病的一句是已加入收藏夹", ShadowToast.getTextOfLatestToast());
		// Collecting the same question a second time is refused with a toast.
		click(detail, "收藏");
		assertEquals("该记录已经存在", ShadowToast.getTextOfLatestToast());
		// The local collection store is read back, and its first entry is the collected question
		// with id 2002 and its type and point line.
		List<HashMap<String, String>> collected = new CollectTakeAdapter(detail).GetCollectTake(1, 1);
		assertEquals(Arrays.asList("2002", "题型：选择题  知识点:病句辨析"), Arrays.asList(collected.get(0).get("id"), collected.get(0).get("artist")));
	}

	@Test
	public void aPaperWithoutQuestionsSaysSoAndLeavingTheViewerStopsItsTimer() throws Exception {
		ActivityController<PaperDetailActivity> viewer = Robolectric.buildActivity(PaperDetailActivity.class,
				new Intent().putExtra("rid", "1041").putExtra("ac", "group").putExtra("move", "top").putExtra("sub", "1")).setup();
		waitFor(() -> "没有试题,请等待编辑审核。".equals(ShadowToast.getTextOfLatestToast()));
		viewer.pause().stop().destroy();
		idle();
		Thread.sleep(1200); // two of the timer's periods
		// The private handler field is read; any message with what 1 still queued would mean the
		// timer outlived the destroyed screen.
		assertFalse(ReflectionHelpers.<Handler>getField(viewer.get(), "handler").hasMessages(1));
	}

	@Test
	public void aYearOfPastExamsListsItsPapersThatOpenInTheViewer() {
		open("btn2");
		// The year button starts a separate list screen titled 2013年真题 that holds 18 papers.
		click(main, "2013");
		Activity list = next(main);
		assertEquals("2013年真题", text(list, R.id.titleText));
		waitForRows(list, "reslist", "title", 18);
		click(list, "2013年高考语文北京卷");
		viewer(list, "下列词语中，字形和加点字的读音全都正确的一项是");
	}

	@Test
	public void theKnowledgeTreeDrillsDownGoesUpAndOpensAPointsQuestions() {
		open("btn3");
		List<String> top = Arrays.asList("语言文字运用", "古诗文阅读", "现代文阅读", "写作");
		// The 语文 knowledge tree starts with four top captions; each tap on a caption replaces the
		// list with that caption's children.
		waitFor(() -> rows(main, "listview", "caption").equals(top));
		click(main, "现代文阅读");
		waitFor(() -> rows(main, "listview", "caption").equals(Arrays.asList("论述类文本", "文学类文本")));
		click(main, "文学类文本");
		waitFor(() -> rows(main, "listview", "caption").equals(Arrays.asList("小说阅读", "散文阅读")));
		// Each ivSettings tap goes up one level, so two taps return from the third level to the
		// top.
		click(main, "ivSettings");
		click(main, "ivSettings");
		waitFor(() -> rows(main, "listview", "caption").equals(top));
		click(main, "ivSettings"); // the subject's top: nothing is asked
		click(main, "古诗文阅读");
		// A leaf is clicked by its shown text; it opens the viewer with the point's code 01010201
		// as rid.
		waitFor(() -> find(main, "文言实词") != null);
		click(main, "文言实词");
		PaperDetailActivity detail = viewer(main, "对下列句子中加点的词的解释，不正确的一项是");
		assertEquals("01010201", detail.getIntent().getStringExtra("rid"));
		step(detail, "bottom_bar_image3", "解释“师说”中加点的实词");
		stepPast(detail, "bottom_bar_image3", "已经是最后一道试题");
	}

	@Test
	public void aSearchByTypeCategoryGradeAndYearListsQuestionsThatOpenOneByOne() {
		open("btn4");
		// The choices are clicked only after the type spinner has a click listener on the search
		// page.
		waitFor(() -> onPage(3, R.id.spinner_tixing).hasOnClickListeners());
		// Each pair clicks a spinner and then the shown text of its choice.
		for (String[] pick : new String[][] { { "spinner_tixing", "选择题" }, { "spinner_leixng", "高考真题" }, { "spinner_nianji", "高中三年级" },
				{ "spinner_nianfen", "2013年" } }) {
			click(main, pick[0]);
			click(main, pick[1]);
		}
		onPage(3, R.id.button1).performClick();
		Activity list = next(main);
		// The choices reach the list as codes: 选择题 → 1, 高考真题 → 1, 高中三年级 → 13, 2013年 → 2013.
		assertEquals(Arrays.asList("1", "1", "13", "2013"), Arrays.asList(list.getIntent().getStringExtra("type"),
				list.getIntent().getStringExtra("lei"), list.getIntent().getStringExtra("grade"), list.getIntent().getStringExtra("year")));
		waitForRows(list, "reslist", "title", 3);
		assertEquals(Arrays.asList("下列各句中，加点的成语使用恰当的一项是", "下列各句中，没有语病的一句是", "下列词语中，字形和加点字的读音全都正确的一项是"),
				rows(list, "reslist", "title"));
		// The row text here has three spaces before 知识点, where the viewer's text has two.
		assertTrue(texts(list).contains("题型：选择题   知识点:字音字形"));
		click(list, "下列词语中，字形和加点字的读音全都正确的一项是");
		PaperDetailActivity detail = viewer(list, "下列词语中，字形和加点字的读音全都正确的一项是");
		// A viewer opened from search gets move=no.
		assertEquals("no", detail.getIntent().getStringExtra("move"));
	}

	@Test
	public void searchResultsPageOnScrollUntilNoneAreLeft() {
		// Launched directly, with every filter set to 0.
		Activity list = launch(TikuSearchListActivity.class, new Intent().putExtra("sub", "1").putExtra("lei", "0").putExtra("type", "0")
				.putExtra("year", "0").putExtra("grade", "0"));
		waitForRows(list, "reslist", "title", 10);
		ListView view = (ListView) find(list, "reslist");
		// After ten results the eleventh row is the loading row; its child index is its position
		// minus the first visible position.
		view.setSelection(10);
		idle();
		View loading = view.getChildAt(10 - view.getFirstVisiblePosition());
		float x = loading.getLeft() + loading.getWidth() / 2f, y = loading.getTop() + loading.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// A down and an up 50 ms apart at the row's centre make a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		idle(1000); // a tap on the loading row opens nothing
		assertNull(shadowOf(list).getNextStartedActivity());
		scrollToEnd(list);
		scrollToEnd(list); // again while that page loads: it is fetched once
		// The second page adds two results.
		waitForRows(list, "reslist", "title", 12);
		scrollToEnd(list);
		// A fetch that finds nothing more toasts 没有任何数据.
		waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		scrollToEnd(list); // past the last page nothing more is fetched
		settle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(12, rows(list, "reslist", "title").size());
	}

	/** Sets the count of each question type on the 组卷 page. */
	private void counts(String... counts) {
		// Waits until the grid has one cell per count given (five in these tests), fills each
		// cell's number box in order, then presses the page's button.
		GridView grid = (GridView) onPage(4, R.id.filter_list);
		waitFor(() -> grid.getChildCount() == counts.length);
		for (int i = 0; i < counts.length; i++) ((TextView) grid.getChildAt(i).findViewById(R.id.txt_filter_num)).setText(counts[i]);
		onPage(4, R.id.button1).performClick();
	}

	@Test
	public void aChosenSetOfQuestionsIsFoundPerTypeAndShownOneByOne() {
		open("btn5");
		counts("2", "0", "0", "1", "3");
		waitFor(() -> find(main, "查看试题") != null);
		List<String> found = rows(main, "reslist", "shijiNum");
		// Found per type: 2, 0, 0, 1, 1. The fifth type asked for 3 but found only 1.
		assertEquals(Arrays.asList("2", "0", "0", "1", "1"), found);
		assertEquals(Arrays.asList("作文", "3"), Arrays.asList(rows(main, "reslist", "typeName").get(4), rows(main, "reslist", "jihuaNum").get(4)));
		click(main, "查看试题");
		PaperDetailActivity detail = viewer(main, "下列各句中，加点的成语使用恰当的一项是");
		// rid joins the found question ids in type order, each one followed by a comma.
		assertEquals("2001,2002,2011,2006,", detail.getIntent().getStringExtra("rid"));
		// The viewer starts on the first of the four questions, so going back is refused at once.
		stepPast(detail, "bottom_bar_image2", "已经是第一道试题");
		step(detail, "bottom_bar_image3", "下列各句中，没有语病的一句是");
		step(detail, "bottom_bar_image3", "解释“师说”中加点的实词");
		step(detail, "bottom_bar_image3", "根据材料作文：爱迪生发明电灯");
		stepPast(detail, "bottom_bar_image3", "已经是最后一道试题");
		step(detail, "bottom_bar_image2", "解释“师说”中加点的实词");
		step(detail, "bottom_bar_image2", "下列各句中，没有语病的一句是");
		step(detail, "bottom_bar_image2", "下列各句中，加点的成语使用恰当的一项是");
	}

	@Test
	public void theCountsMustBeFilledAtMostTenAndNotAllNought() {
		open("btn5");
		// An empty count puts an error on that cell's box; 11 is over the limit of 10 and errors
		// the second box; all zeros are refused with a toast instead.
		counts("", "0", "0", "0", "0");
		GridView grid = (GridView) onPage(4, R.id.filter_list);
		assertEquals("不能为空！", ((TextView) grid.getChildAt(0).findViewById(R.id.txt_filter_num)).getError().toString());
		counts("0", "11", "0", "0", "0");
		assertEquals("选取数量不能大于10道", ((TextView) grid.getChildAt(1).findViewById(R.id.txt_filter_num)).getError().toString());
		counts("0", "0", "0", "0", "0");
		assertEquals("选择试题数量不能全部为0", ShadowToast.getTextOfLatestToast());
		// After these refusals no dialog is left showing.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}
}
