/*
 * Checks the download statistics screens and the teacher ratings list, opened as the school's main
 * account. Chart contents are read by reflection from the graph's fields and joined into strings
 * like THIS_MONTH. Month labels are built from the current date so expectations follow the clock.
 * Lists inside PullDownView page by tapping their footer and refresh on a simulated drag. Rows are
 * added to server.store tables between steps to check what a refresh or a new page brings.
 */
package com.solnotec.dorraria;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dorraria.activity.S_XiazaiActivity;
import com.dorraria.activity.S_XiazaiDActivity;
import com.dorraria.activity.TeacherActivity;
import com.dorraria.utils.PullRefresh.PullDownView;
import com.echo.holographlibrary.BarGraph;
import com.echo.holographlibrary.PieGraph;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.YearMonth;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 下载统计 (bars, pie, details) and 教师评价, as the school main account opens them from the settings menu. */
public class StatisticsTest extends AppHost {
	/**
	 * Expected bars for the current month, each subject name followed by its value, as chart joins
	 * them.
	 */
	private static final String THIS_MONTH = "语文3 数学2 英语2 历史1 政治0 地理1 生物1 化学1 物理1";

	/** The chart's titles and values as drawn, in order. */
	private static String chart(View graph, String list, String title) {
		// Reads the graph's item list and each item's title field and float value, truncated to
		// int, so a bar 语文 of 3.0 gives 语文3. Items are joined with spaces, and an empty chart
		// gives an empty string.
		StringBuilder text = new StringBuilder();
		for (Object item : (List<?>) ReflectionHelpers.getField(graph, list)) {
			text.append(' ').append((String) ReflectionHelpers.getField(item, title)).append((int) (float) ReflectionHelpers.getField(item, "value"));
		}
		return text.toString().trim();
	}

	private static String label(int monthsAgo) {
		// Year and month value joined by a dash, without zero padding, e.g. month 3 gives year-3.
		YearMonth month = YearMonth.now().minusMonths(monthsAgo);
		return month.getYear() + "-" + month.getMonthValue();
	}

	private static ListView list(View pullDownView) {
		return ((PullDownView) pullDownView).getListView();
	}

	/** Taps the list's footer (更多). */
	private static void more(ListView list) {
		// The footer is the adapter's last item; its view is built with getView and clicked at
		// that position.
		int last = list.getAdapter().getCount() - 1;
		list.performItemClick(list.getAdapter().getView(last, null, list), last, last);
	}

	/** The footer's text: 更多, or 加载中... while a page is asked for. */
	private static String footer(ListView list) {
		int last = list.getAdapter().getCount() - 1;
		// The footer view is built fresh through getView, so it shows the current text.
		return ((TextView) list.getAdapter().getView(last, null, list).findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	/** Drags the list down from its top and lets go. */
	private static void pull(View pullDownView) {
		// Down at y 10, a move to y 600, then up: a 590-pixel drag from the top that the view
		// takes as a pull. All three events share t as their down time.
		long t = SystemClock.uptimeMillis();
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void barsShowThisMonthAndAPickedMonthGoesOnToTheDetails() {
		// AdminCentreTest.open signs in as the school's main account.
		S_XiazaiActivity stats = AdminCentreTest.open(S_XiazaiActivity.class);
		BarGraph bars = (BarGraph) find(stats, "bargraph");
		waitFor(() -> chart(bars, "bars", "name").equals(THIS_MONTH));
		click(stats, "s_xiazai_date");
		click(stats, "s_xiazai_date");
		click(stats, "s_xiazai_date");
		// After the three taps on the date button the month buttons are shown, button0 being last
		// month and button8 nine months back.
		assertEquals(label(1), ((TextView) find(stats, "button0")).getText().toString());
		assertEquals(label(9), ((TextView) find(stats, "button8")).getText().toString());
		click(stats, "button0");
		waitFor(() -> chart(bars, "bars", "name").equals("语文1 数学2 英语0 历史0 政治0 地理0 生物0 化学1 物理1"));
		click(stats, "明细");
		// 明细 starts the details screen with a bundle holding year and mouth for the picked month.
		Bundle month = shadowOf(stats).getNextStartedActivity().getBundleExtra("bundle");
		assertEquals(label(1), month.getString("year") + "-" + month.getString("mouth"));
		click(stats, "s_xiazai_date");
		click(stats, "button8");
		waitFor(() -> chart(bars, "bars", "name").isEmpty());
		// The month buttons count back from the shown month, so after last month was picked,
		// button8 lands ten months back and gives an empty chart.
		assertEquals(label(10), ((TextView) find(stats, "s_xiazai_date")).getText().toString());
	}

	@Test
	public void pieIsEmptyForAMonthWithoutDownloads() {
		S_XiazaiActivity stats = AdminCentreTest.open(S_XiazaiActivity.class);
		click(stats, "饼图");
		PieGraph pie = (PieGraph) find(stats, "piegraph");
		waitFor(() -> chart(pie, "slices", "title").equals(THIS_MONTH));
		click(stats, "s_xiazai_date");
		click(stats, "button8");
		waitFor(() -> chart(pie, "slices", "title").isEmpty());
		// No month was picked first here, so button8 is nine months back.
		assertEquals(label(9), ((TextView) find(stats, "s_xiazai_date")).getText().toString());
	}

	@Test
	public void detailsPageOnRefreshAndFilterBySubject() {
		Bundle month = new Bundle();
		month.putString("year", String.valueOf(YearMonth.now().getYear()));
		// The screen reads the month under the key mouth.
		month.putString("mouth", String.valueOf(YearMonth.now().getMonthValue()));
		S_XiazaiDActivity details = launch(S_XiazaiDActivity.class,
				new Intent().putExtra("user", AdminCentreTest.signedIn()).putExtra("bundle", month));
		ListView list = list(find(details, "lv_list"));
		// Eleven items means ten rows plus the footer.
		waitFor(() -> list.getAdapter().getCount() == 11);
		assertEquals("下载内容：辛亥革命史料汇编", ((TextView) find(details, "txt_date_content")).getText().toString());
		more(list);
		// A second page brings two more rows, and the third tap finds none and shows 无记录.
		waitFor(() -> list.getAdapter().getCount() == 13);
		more(list);
		waitFor(() -> "更多".equals(footer(list)));
		assertEquals("无记录", ShadowToast.getTextOfLatestToast());
		// A download dated late this month should come first after a refresh, and the refresh
		// reloads the first page back to 11 items.
		server.store.table("downloads").add(JsonParser.parseString("{\"ID\": 99, \"SchoolId\": 1, \"UserName\": \"lilaoshi\", \"Data\": \""
				+ YearMonth.now() + "-28 23:00:00\", \"Title\": \"导数综合练习\", \"Type\": \"试题\", \"xueke\": 2}"));
		pull(find(details, "lv_list"));
		waitFor(() -> "下载内容：导数综合练习".equals(((TextView) find(details, "txt_date_content")).getText().toString()));
		assertEquals(11, list.getAdapter().getCount());
		click(details, "所有科目");
		click(details, "语文");
		// Filtering to 语文 leaves three rows plus the footer, matching 语文3 in THIS_MONTH.
		waitFor(() -> list.getAdapter().getCount() == 4);
		server.store.table("downloads").add(JsonParser.parseString("{\"ID\": 100, \"SchoolId\": 1, \"UserName\": \"wanglaoshi\", \"Data\": \""
				+ YearMonth.now() + "-28 23:30:00\", \"Title\": \"古诗词默写\", \"Type\": \"试题\", \"xueke\": 1}"));
		pull(find(details, "lv_list"));
		waitFor(() -> "下载内容：古诗词默写".equals(((TextView) find(details, "txt_date_content")).getText().toString()));
		// The new 语文 download with xueke 1 brings the filtered list to four rows plus the footer.
		assertEquals(5, list.getAdapter().getCount());
		click(details, "语文");
		ShadowToast.reset();
		// Switching to 政治, which has no downloads, shows 无记录 and keeps the rows already shown.
		click(details, "政治");
		waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, list.getAdapter().getCount());
		pull(find(details, "lv_list"));
		waitFor(() -> find(details, "正在刷新...") == null);
		// An empty answer to the page request must still put the footer back to 更多.
		server.on("/Mobile/ashx/RSVSHandler.ashx", "12", r -> "");
		more(list);
		waitFor(() -> "更多".equals(footer(list)));
	}

	@Test
	public void ratingsShowEachTeacherWithPullAndMoreAndTheDrawerCount() {
		TeacherActivity teachers = AdminCentreTest.open(TeacherActivity.class);
		ListView list = list(find(teachers, "teacher_query_list"));
		// Names are fetched per row, so the wait includes a shown teacher name besides the 11
		// items.
		waitFor(() -> list.getAdapter().getCount() == 11 && find(teachers, "wanglaoshi") != null);
		((android.widget.SlidingDrawer) find(teachers, "drawer")).open();
		// The drawer shows the total count, 81.
		assertEquals("81", ((TextView) find(teachers, "counts")).getText().toString());
		View first = list.getChildAt(0);
		assertEquals("5 28 2026-11", ((TextView) first.findViewById(R.id.teacher_list_count)).getText() + " "
				+ ((TextView) first.findViewById(R.id.data2)).getText() + " " + ((TextView) first.findViewById(R.id.data1)).getText());
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		// A new rating from user 6 makes chenlaoshi the first row after a refresh, with count 1.
		server.store.table("ratings").add(JsonParser.parseString("{\"FeedBackId\": 13, \"UserId\": 6, \"UserTypeId\": 1, \"SchoolId\": 1,"
				+ " \"Score\": 1, \"FeedBackValue\": \"作业太多\", \"FeedBackDate\": \"2026-12-01 20:00:00\"}"));
		pull(find(teachers, "teacher_query_list"));
		waitFor(() -> "chenlaoshi".equals(((TextView) list.getChildAt(0).findViewById(R.id.teacher_list_name)).getText().toString()));
		assertEquals("1", ((TextView) list.getChildAt(0).findViewById(R.id.teacher_list_count)).getText().toString());
		// a row recycled for another teacher before its first teacher's name came
		slow("/Mobile/ashx/shengeHandler.ashx", "b", r -> r.get("UserID").equals("6"));
		View row = list.getAdapter().getView(0, null, list);
		list.getAdapter().getView(1, row, list);
		TextView name = (TextView) row.findViewById(R.id.teacher_list_name);
		waitFor(() -> "wanglaoshi".equals(name.getText().toString()));
		// settle outlasts the delayed answer before the name is checked again.
		settle(2500);
		assertEquals("wanglaoshi", name.getText().toString());
	}

	@Test
	public void ratingsOfASchoolWithoutAnyStopRefreshingAndShowOneThatCame() {
		// With no ratings at all, the footer still shows and a pull must end its refreshing state.
		server.store.table("ratings").asList().clear();
		TeacherActivity teachers = AdminCentreTest.open(TeacherActivity.class);
		waitFor(() -> find(teachers, "更多") != null);
		pull(find(teachers, "teacher_query_list"));
		settle(500);
		assertEquals(null, find(teachers, "正在刷新..."));
		server.store.table("ratings").add(JsonParser.parseString("{\"FeedBackId\": 13, \"UserId\": 6, \"UserTypeId\": 1, \"SchoolId\": 1,"
				+ " \"Score\": 1, \"FeedBackValue\": \"作业太多\", \"FeedBackDate\": \"2026-12-01 20:00:00\"}"));
		// Once a rating exists, a second pull must show it.
		pull(find(teachers, "teacher_query_list"));
		waitFor(() -> find(teachers, "chenlaoshi") != null);
	}

	@Test
	public void ratingsPullAfterNoneShowsTheNewOnesAndARecreatedScreenHoldsOneList() {
		// The ratings are kept aside and cleared, so the screen starts empty and gets them back on
		// a later pull.
		List<JsonElement> ratings = server.store.table("ratings").asList();
		List<JsonElement> kept = new ArrayList<JsonElement>(ratings);
		ratings.clear();
		// Built through a controller so the screen can be recreated at the end.
		ActivityController<TeacherActivity> controller = Robolectric.buildActivity(TeacherActivity.class,
				new Intent().putExtra("user", AdminCentreTest.signedIn())).setup();
		TeacherActivity teachers = controller.get();
		settle(300);
		pull(find(teachers, "teacher_query_list"));
		waitFor(() -> find(teachers, "正在刷新...") == null);
		ratings.addAll(kept);
		pull(find(teachers, "teacher_query_list"));
		ListView list = list(find(teachers, "teacher_query_list"));
		waitFor(() -> list.getAdapter().getCount() == 11);
		// Action 17 answers empty from here on, and the footer must return to 更多.
		server.on("/Mobile/ashx/UserHandler.ashx", "17", r -> "");
		more(list);
		waitFor(() -> "更多".equals(footer(list)));
		controller.recreate();
		// After recreate the content frame holds exactly one child, so the list view is not added
		// twice.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.content)).getChildCount());
	}
}
