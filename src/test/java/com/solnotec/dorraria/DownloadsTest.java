/*
 * Robolectric tests that drive the app's resource and question downloads, its download manager,
 * its download history and its collection screens against the fake server store and the app's
 * local tables. Each test first seeds state, such as a remembered account, server rows or local
 * history and collection rows. It then taps views found by id or by visible text and waits for
 * toasts or other conditions. Finally it checks the user's point balance, the saved file, the
 * history rows and the intents the screens start. Running downloads are followed through the
 * application's shared file map, keyed by resource id, whose entries expose their state and their
 * downloaded size.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.DemoApplication;
import com.example.db.CollectTakeAdapter;
import com.example.db.DownHistoryAdapter;
import com.example.file.mode.DownloadFile;
import com.example.file.mode.UserInfo;
import com.example.gkw.CollectTakeActivity;
import com.example.gkw.DownActivity;
import com.example.gkw.DownManagerActivity;
import com.example.gkw.PaperDetailActivity;
import com.example.gkw.ResdetailedActivity;
import com.example.util.DownFileTask;
import com.example.util.UserInfoSerializer;
import com.example.util.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads (resource and question), the download manager and history, collections. */
public class DownloadsTest extends AppHost {
	/** Saves the resources half's signed-in account as its sign-in does. */
	private static void remember(int id, String name, int level) {
		// Builds one account flagged as remembered and writes it through the serializer, so
		// screens that read the saved account find this user signed in.
		UserInfo user = new UserInfo();
		user.setUserid(id);
		user.setUserName(name);
		user.setTypeid(level);
		user.setIsRemember(1);
		UserInfoSerializer saved = new UserInfoSerializer(RuntimeEnvironment.getApplication());
		saved.writeToXml(saved.writeToString(Arrays.asList(user)));
	}

	/**
	 * Reads the UserMoney column of the user's row in the fake server's res_users table, which is
	 * where download charges show up.
	 */
	private int money(String id) {
		return server.store.find("res_users", "userID", id).get("UserMoney").getAsInt();
	}

	/**
	 * The application-wide map of download tasks, keyed by resource id; tests read its size, its
	 * entries and whether it is empty.
	 */
	private static Map<String, DownloadFile> fileMap() {
		return ((DemoApplication) RuntimeEnvironment.getApplication()).getFileMap();
	}

	private static ResdetailedActivity resource(String rid) {
		// Waits for the title bar so that later clicks reach a built layout rather than a screen
		// still loading.
		ResdetailedActivity detail = launch(ResdetailedActivity.class, new Intent().putExtra("rid", rid));
		waitFor(() -> find(detail, "res_title_bar") != null);
		return detail;
	}

	private static void toast(String text) {
		// Polls until the latest toast matches, because completion and failure toasts arrive after
		// background work.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int rows(Activity activity) {
		ListView list = (ListView) find(activity, "reslist");
		// Subtracts footer views, such as a load-more row, so that only data rows are counted; a
		// missing list counts as 0.
		return list == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** Taps a row, then an entry of the dialog it opens. */
	private static void choose(Activity activity, String row, String entry) {
		click(activity, row);
		click(activity, entry);
	}

	private static Intent started(Activity activity) {
		// Robolectric hands out each started intent once, so two calls after one tap would not
		// return the same intent.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void aResourceDownloadTakesItsPointsSavesAndRecordsTheFileAndAsksBeforeAgain() throws Exception {
		remember(1001, "zhangsan", 4);
		ResdetailedActivity detail = resource("113");
		click(detail, "bottom_bar_image3");
		toast("牛顿运动定律 专题训练下载完成");
		// Goes from 18 here to 16 after the second download, so each download of resource 113
		// costs 2 points.
		assertEquals(18, money("1001"));
		File file = new File(Utils.getSDPath(), "牛顿运动定律 专题训练.doc");
		// 210 × 1024 = 215040 bytes; 215040 / 1048576 ≈ 0.205, which the history shows as
		// "0.21MB".
		assertEquals(210 * 1024, file.length());
		assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").startsWith("牛顿运动定律 专题训练\n"));
		DownHistoryAdapter history = new DownHistoryAdapter(detail);
		// In the history row, the "duration" column holds the size and the "artist" column holds
		// the saved path.
		assertEquals(Arrays.asList("113", "0.21MB", file.getPath()), Arrays.asList(history.GetDownHistory(1).get(0).get("id"),
				history.GetDownHistory(1).get(0).get("duration"), history.GetDownHistory(1).get(0).get("artist")));
		// A second tap on the same resource opens the re-download confirmation instead of
		// downloading straight away.
		click(detail, "bottom_bar_image3");
		assertTrue(texts(detail).contains(detail.getString(R.string.btn_reseat_down_tip)));
		// Clearing the toast stops the wait below from matching the first download's toast, which
		// has the same text.
		ShadowToast.reset();
		click(detail, "重新下载");
		toast("牛顿运动定律 专题训练下载完成");
		assertEquals(16, money("1001"));
		// The re-download replaces the history row rather than adding a duplicate.
		assertEquals(1, history.GetDownHistory(1).size());
		click(detail, "bottom_bar_image2");
		DownManagerActivity manager = (DownManagerActivity) next(detail);
		assertEquals("down", manager.getTabHost().getCurrentTabTag());
		ListView list = (ListView) find(manager, "download_listview");
		assertTrue(texts(manager).containsAll(Arrays.asList("牛顿运动定律 专题训练", "100%--0.21MB/0.21MB", "finished")));
		waitFor(() -> list.getAdapter().getCount() == 0); // finished ones leave the list
		assertTrue(fileMap().isEmpty());
	}

	@Test
	public void withoutAnAccountOrWithTooFewPointsOrWhenTheFileFailsNothingIsDownloaded() {
		// With no remembered account, the download button only shows the not-open toast and
		// nothing is charged.
		click(resource("113"), "bottom_bar_image3");
		assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
		remember(1003, "wangwu", 2);
		// Sets 1 point, below the 2 that resource 113 needs, so the download is refused.
		server.store.find("res_users", "userID", "1003").addProperty("UserMoney", 1);
		ResdetailedActivity detail = resource("113");
		click(detail, "bottom_bar_image3");
		toast("点数不足：下载需要2点，您还有1点");
		// Gives any background work time to run before checking that no point was taken.
		settle(300);
		assertEquals(1, money("1003"));
		assertTrue(fileMap().isEmpty() && new DownHistoryAdapter(detail).GetDownHistory(1).isEmpty());
		remember(1001, "zhangsan", 4);
		ResdetailedActivity gone = resource("113");
		server.store.table("res_resources").remove(server.store.find("res_resources", "Res_ID", "113")); // its file gone from the server
		click(gone, "bottom_bar_image3");
		// With the server row removed, the download runs but fails, and only the failure toast
		// appears.
		toast("牛顿运动定律 专题训练下载失败");
		assertTrue(new DownHistoryAdapter(detail).GetDownHistory(1).isEmpty());
	}

	@Test
	public void aQuestionDownloadIsRecordedUnderTheQuestionWhoseDetailTheHistoryOpens() throws Exception {
		remember(1002, "lisi", 1);
		// Opens the paper as a group, starting from the top of subject 1; tapping image3 reveals
		// the question text.
		PaperDetailActivity detail = launch(PaperDetailActivity.class,
				new Intent().putExtra("rid", "1001").putExtra("ac", "group").putExtra("move", "top").putExtra("sub", "1"));
		waitFor(() -> find(detail, "res_title_bar") != null);
		click(detail, "bottom_bar_image3");
		waitFor(() -> find(detail, "下列各句中，没有语病的一句是") != null);
		click(detail, "bottom_bar_image4");
		String name = "下列各句中，没有语病的一句是(www.questionbank.example_晴空学习)";
		toast(name + "下载完成");
		// The user's balance after the question download.
		assertEquals(299, money("1002"));
		assertTrue(new String(Files.readAllBytes(new File(Utils.getSDPath(), name + ".doc").toPath()), "UTF-8").contains("【参考答案】"));
		click(detail, "bottom_bar_image4"); // the same question again: asked first
		assertTrue(texts(detail).contains(detail.getString(R.string.btn_reseat_down_tip)));
		click(detail, "取消");
		// The menu's download-record entry opens the manager directly on its history tab.
		click(detail, "bottom_bar_image5");
		click(detail, "下载记录");
		DownManagerActivity manager = (DownManagerActivity) next(detail);
		assertEquals("history", manager.getTabHost().getCurrentTabTag());
		assertEquals("http://m.resource-site.example/skin/img/doc.png",
				new DownHistoryAdapter(detail).GetDownHistory(1).get(0).get("thumb_url"));
		// The history row holds the question's own id, 2002, not the paper id 1001, so its detail
		// opens that single question.
		choose(manager, name, "详细");
		Intent intent = started(manager);
		assertEquals(PaperDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("2002", "one", "no"),
				Arrays.asList(intent.getStringExtra("rid"), intent.getStringExtra("ac"), intent.getStringExtra("move")));
	}

	@Test
	public void runningDownloadsPauseResumeAndCancelOneOrAllAndCancelledOnesEnd() {
		remember(1002, "lisi", 1);
		// Starts two downloads from separate detail screens: 124 from this one and 123 from a
		// second one.
		ResdetailedActivity detail = resource("124");
		click(detail, "bottom_bar_image3");
		click(resource("123"), "bottom_bar_image3");
		waitFor(() -> fileMap().size() == 2);
		click(detail, "bottom_bar_image2");
		DownManagerActivity manager = (DownManagerActivity) next(detail);
		DownloadFile map = fileMap().get("123"), video = fileMap().get("124");
		choose(manager, "中国地形图 高清素材", "暂停下载");
		waitFor(() -> find(manager, "paused") != null);
		// While paused, the downloaded size must stay the same across 600 ms.
		int size = map.getDownloadSize();
		settle(600);
		assertEquals(size, map.getDownloadSize());
		choose(manager, "中国地形图 高清素材", "继续下载");
		waitFor(() -> map.getDownloadSize() > size);
		// Pause-all is picked from one row's dialog but applies to every entry in the map.
		choose(manager, "高中化学实验视频素材", "全部暂停");
		assertEquals(Arrays.asList("paused", "paused"), Arrays.asList(map.getDownloadState(), video.getDownloadState()));
		waitFor(() -> find(manager, "downing") == null);
		choose(manager, "高中化学实验视频素材", "全部继续");
		assertEquals(Arrays.asList("downing", "downing"), Arrays.asList(map.getDownloadState(), video.getDownloadState()));
		choose(manager, "中国地形图 高清素材", "取消下载");
		// Cancelling one task sets its state to "exit" and leaves the other task running.
		assertEquals(Arrays.asList("exit", "downing"), Arrays.asList(map.getDownloadState(), video.getDownloadState()));
		choose(manager, "高中化学实验视频素材", "全部取消");
		ListView list = (ListView) find(manager, "download_listview");
		waitFor(() -> list.getAdapter().getCount() == 0);
		// the tasks end (their files closed), unrecorded
		waitFor(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(trace -> Arrays.stream(trace).anyMatch(f -> f.getClassName().startsWith(DownFileTask.class.getName()))));
		// Cancelled downloads leave no history row.
		assertTrue(new DownHistoryAdapter(detail).GetDownHistory(1).isEmpty());
		// The partial file stays under 5 MiB (5242880 bytes), which shows the cancel stopped the
		// transfer early.
		assertTrue(new File(Utils.getSDPath(), "中国地形图 高清素材.ppt").length() < 5 * 1024 * 1024);
	}

	@Test
	public void leavingTheDownloadListStopsItsTimer() throws Exception {
		// setup() runs create, start and resume, so the list's timer is already scheduled before
		// the screen is torn down.
		ActivityController<DownActivity> list = Robolectric.buildActivity(DownActivity.class).setup();
		list.pause().stop().destroy();
		idle();
		Thread.sleep(2500); // past the timer's first tick
		// After destroy, no message with what 1 should remain queued on the activity's handler.
		assertFalse(ReflectionHelpers.<Handler>getField(list.get(), "handler").hasMessages(1));
	}

	@Test
	public void theHistoryPagesByTwentyOpensDetailAndFileAndDeletes() {
		DownHistoryAdapter history = new DownHistoryAdapter(RuntimeEnvironment.getApplication());
		// Seeds 61 rows, ids 101 to 161.
		for (int i = 101; i <= 161; i++) history.insert("资源" + i, "doc", "" + i, "0.10MB", "/sdcard/download/资源" + i + ".doc", "0");
		DownManagerActivity manager = launch(DownManagerActivity.class, new Intent().putExtra("g", "downhistory"));
		Activity list = manager.getLocalActivityManager().getActivity("history");
		// The history loads 20 rows per page; scrolling to the end loads the next 20.
		assertEquals(20, rows(list));
		scrollToEnd(list);
		assertEquals(40, rows(list));
		choose(manager, "资源121", "详细");
		Intent intent = started(manager);
		assertEquals(ResdetailedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("121", intent.getStringExtra("rid"));
		choose(manager, "资源122", "打开");
		intent = started(manager);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("/sdcard/download/资源122.doc", intent.getData().getPath());
		choose(manager, "资源122", "删除");
		assertEquals(40, rows(list)); // the next row moves up into the loaded pages
		assertTrue(history.ck_DOWN_HISTORY_BY_RESID(122, 0));
		// After the earlier delete, 60 rows remain; deleting all removes the 40 loaded rows, and
		// the remaining 20 then load.
		choose(manager, "资源123", "全部删除");
		assertEquals(20, rows(list)); // the loaded rows go and the rest come up
		choose(manager, "资源161", "全部删除");
		assertEquals(0, rows(list));
		assertTrue(history.GetDownHistory(1).isEmpty());
		// Switching to the downloading tab with no tasks shows the empty toast.
		click(manager, "下载中");
		assertEquals("down", manager.getTabHost().getCurrentTabTag());
		assertEquals("暂无下载任务", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void collectionsListResourcesAndQuestionsOpenDetailsAndDelete() {
		CollectTakeAdapter collected = new CollectTakeAdapter(RuntimeEnvironment.getApplication());
		// Seeds 41 resources with type "0", then 2 questions with type "1", whose fourth and fifth
		// fields carry the date and the question description.
		for (int i = 101; i <= 141; i++) collected.insert("资源" + i, "doc", "" + i, "100KB", "2013-06-07", "0");
		collected.insert("题目2001", "doc", "2001", "2013-06-20", "题型：选择题  知识点:成语运用", "1");
		collected.insert("题目2002", "doc", "2002", "2013-06-20", "题型：选择题  知识点:病句辨析", "1");
		CollectTakeActivity activity = launch(CollectTakeActivity.class, new Intent());
		assertEquals(20, rows(activity));
		choose(activity, "资源105", "删除");
		assertEquals(20, rows(activity)); // the next row moves up into the loaded page
		scrollToEnd(activity);
		// After one delete, 40 of the remaining 40 resources are loaded by the scroll.
		assertEquals(40, rows(activity));
		choose(activity, "资源122", "详细");
		Intent intent = started(activity);
		assertEquals(ResdetailedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("122", intent.getStringExtra("rid"));
		// The questions tab lists only the type "1" rows.
		click(activity, "试题");
		assertEquals(2, rows(activity));
		assertTrue(texts(activity).containsAll(Arrays.asList("题目2001", "题型：选择题  知识点:成语运用", "2013-06-20")));
		choose(activity, "题目2001", "详细");
		intent = started(activity);
		assertEquals(PaperDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Arrays.asList("2001", "one"), Arrays.asList(intent.getStringExtra("rid"), intent.getStringExtra("ac")));
		choose(activity, "题目2001", "删除");
		assertEquals(1, rows(activity));
		choose(activity, "题目2002", "全部删除");
		assertEquals(0, rows(activity));
		// The question list read back from the store is empty.
		assertTrue(collected.GetCollectTake(1, 1).isEmpty());
		click(activity, "资源");
		assertEquals(20, rows(activity));
		click(activity, "试题"); // none left: nothing listed
		assertEquals("没有任何数据", ShadowToast.getTextOfLatestToast());
		// After the empty toast, the resource rows are no longer on screen.
		assertNull(find(activity, "资源101"));
	}
}
