/*
 * Exercises the account screens of the resources section against the stub server: registration,
 * sign-in, password change, the 我的 tab, account switching, promotion links and QR code, messages,
 * recharge records, feedback and settings. Tests seed the device's saved accounts through
 * UserInfoSerializer, and check both the server's store tables and what is saved locally.
 * signInMethods wraps the stub's user handler so it records each request method while the same
 * handler still answers. rows and drag count and scroll the paged "lv" lists of the message and
 * recharge screens.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.file.mode.UserInfo;
import com.example.gkw.ChongzhiActivity;
import com.example.gkw.CollectTakeActivity;
import com.example.gkw.DownManagerActivity;
import com.example.gkw.ExtendAppActivity;
import com.example.gkw.ExtendWebActivity;
import com.example.gkw.FeedbackActivity;
import com.example.gkw.LoginActivity;
import com.example.gkw.MainActivity;
import com.example.gkw.ManagementActivity;
import com.example.gkw.MessageActivity;
import com.example.gkw.MessageMoreActivity;
import com.example.gkw.PasswordActivity;
import com.example.gkw.RegisterActivity;
import com.example.gkw.SetingActivity;
import com.example.util.UserInfoSerializer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ResAccountTest extends AppHost {
	private RegisterActivity register(String name, String nickname, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("state", "0"));
		click(login, "btn_login_regist");
		// The register form is a child activity of the login screen, so its fields are found and
		// typed through the login screen.
		RegisterActivity reg = (RegisterActivity) login.getLocalActivityManager().getActivity("RegisterActivity");
		((EditText) find(login, "reg_name")).setText(name);
		((EditText) find(login, "reg_nickname")).setText(nickname);
		((EditText) find(login, "reg_password")).setText(password);
		click(login, "register_btn");
		return reg;
	}

	@Test
	public void registeringAddsTheAccountAndShowsTheSignIn() {
		RegisterActivity reg = register("zhaoliu", "赵六", "zl123");
		// Success shows a LoginActivity child inside the register screen, started with state 0.
		waitFor(() -> reg.getLocalActivityManager().getActivity("LoginActivity") != null);
		assertEquals("0", reg.getLocalActivityManager().getActivity("LoginActivity").getIntent().getStringExtra("state"));
		// The new res_users row stores the nickname as userRName.
		assertEquals("赵六", server.store.find("res_users", "username", "zhaoliu").get("userRName").getAsString());
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTakenNameIsRefused() {
		RegisterActivity reg = register("zhangsan", "张三", "x");
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(reg.getLocalActivityManager().getActivity("LoginActivity"));
		// After the refusal, res_users holds three rows.
		assertEquals(3, server.store.table("res_users").size());
	}

	private PasswordActivity changePassword(String old, String password) {
		// zhangsan is saved first, because the result is checked against the remembered local
		// account as well as the server.
		save(zhangsan());
		PasswordActivity activity = launch(PasswordActivity.class, new Intent().putExtra("userid", "1001"));
		((EditText) find(activity, "txt_password_orld")).setText(old);
		((EditText) find(activity, "txt_new_password")).setText(password);
		((EditText) find(activity, "txt_new_password_t")).setText(password);
		// The new password is typed into both the new and the confirm boxes, so only the old
		// password can make the change fail.
		click(activity, "btn_submit_data");
		return activity;
	}

	@Test
	public void changingThePasswordUpdatesServerAndSavedAccount() throws Exception {
		PasswordActivity activity = changePassword("123456", "654321");
		// Success finishes the screen; both the server row and the remembered local copy hold the
		// new password.
		waitFor(activity::isFinishing);
		assertEquals("654321", server.store.find("res_users", "userID", "1001").get("password").getAsString());
		assertEquals("654321", new UserInfoSerializer(activity).getIsRemberUser().getPassword());
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		PasswordActivity activity = changePassword("wrong", "654321");
		// With a wrong old password, the server and the local copy both keep 123456.
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", server.store.find("res_users", "userID", "1001").get("password").getAsString());
		assertEquals("123456", new UserInfoSerializer(activity).getIsRemberUser().getPassword());
	}

	/**
	 * level is stored as typeid and remember as isRemember, which is 1 or 0 in these tests.
	 */
	private static UserInfo user(int id, String name, String password, int level, int remember) {
		UserInfo user = new UserInfo();
		user.setUserid(id);
		user.setUserName(name);
		user.setPassword(password);
		user.setTypeid(level);
		user.setIsRemember(remember);
		return user;
	}

	private static UserInfo zhangsan() {
		// Id 1001 with password 123456 matches the stub's res_users row that the password tests
		// check.
		return user(1001, "zhangsan", "123456", 4, 1);
	}

	/** Saves accounts on the device as the sign-in does. */
	private static UserInfoSerializer save(UserInfo... users) {
		// Written through the application context, so screens launched afterwards read the same
		// saved list.
		UserInfoSerializer saved = new UserInfoSerializer(RuntimeEnvironment.getApplication());
		saved.writeToXml(saved.writeToString(Arrays.asList(users)));
		return saved;
	}

	private static List<String> savedNames(boolean remembered) throws Exception {
		List<String> names = new ArrayList<String>();
		// With remembered true each name gets ":" and its isRemember value, for example zhangsan:0
		// after signing out.
		for (UserInfo u : new UserInfoSerializer(RuntimeEnvironment.getApplication()).getUserList()) {
			names.add(u.getUserName() + (remembered ? ":" + u.getIsRemember() : ""));
		}
		return names;
	}

	private static void type(Activity activity, String id, String text) {
		((EditText) find(activity, id)).setText(text);
	}

	/** The resources section's 我的 tab. */
	private static MainActivity myTab() {
		MainActivity main = launch(MainActivity.class, new Intent());
		click(main, "main_tab_history");
		return main;
	}

	/** Records the method of each sign-in request, then lets the server's own handler answer it. */
	private List<String> signInMethods() {
		// The stub's private routes map is read by reflection: path, then key, then handler. For
		// this path, sign-in requests are answered by the handler under the empty key.
		Map<String, StubServer.Handler> byKey = ReflectionHelpers.<Map<String, Map<String, StubServer.Handler>>>getField(server, "routes")
				.get("/app/activity/activityuserhandler.ashx");
		StubServer.Handler signIn = byKey.get("");
		List<String> methods = new ArrayList<String>();
		// The wrapper records the method before it delegates, so the answer is unchanged; the
		// returned list grows with each sign-in request.
		byKey.put("", r -> {
			methods.add(r.method);
			return signIn.handle(r);
		});
		return methods;
	}

	@Test
	public void signingInOnTheMyTabShowsTheAccountAndSavesIt() throws Exception {
		List<String> methods = signInMethods();
		MainActivity main = myTab();
		type(main, "input_username", "lisi");
		type(main, "input_password", "lisi2014");
		click(main, "login_comfirm_button");
		// The signed-in view shows the level label 【校园通用户】 for lisi.
		waitFor(() -> find(main, "【校园通用户】") != null);
		assertTrue(texts(main).containsAll(Arrays.asList("lisi", "点数：300", "积分：820")));
		UserInfo saved = new UserInfoSerializer(main).getIsRemberUser();
		// The remembered account holds the server's id 1002 and core 820 along with the typed name
		// and password.
		assertEquals(Arrays.asList("lisi", "lisi2014", 1002, 820), Arrays.asList(saved.getUserName(), saved.getPassword(), saved.getUserid(), saved.getUserCore()));
		assertEquals(Arrays.asList("POST"), methods); // the password goes in the form body, not the address
	}

	@Test
	public void aFailedRequestSaysTheNetworkIsDownAndKeepsTheScreen() throws Exception {
		// Each request to these two handlers gets status 500 with an empty body.
		StubServer.Handler down = r -> new StubServer.Reply(500, "text/plain", new byte[0]);
		server.on("/app/activity/ActivityUserHandler.ashx", "", down);
		server.on("/app/activity/ActivityMessageHandler.ashx", "submitsuggest", down);
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("state", "0"));
		type(login, "input_username", "zhangsan");
		type(login, "input_password", "123456");
		click(login, "login_comfirm_button");
		waitFor(() -> "当前网络不可用，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
		// Nothing is saved after a failed sign-in.
		assertTrue(savedNames(false).isEmpty());
		save(zhangsan(), user(1002, "lisi", "lisi2014", 1, 0));
		ManagementActivity manage = launch(ManagementActivity.class, new Intent());
		ShadowToast.reset();
		// Switching to lisi also reaches the failing user handler, so the manage screen stays
		// open.
		click(manage, "lisi");
		waitFor(() -> "当前网络不可用，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(manage.isFinishing());
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		type(feedback, "feedback_content", "充值后点数没有到账");
		ShadowToast.reset();
		click(feedback, "feedback_submit");
		waitFor(() -> "当前网络不可用，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void emptyFieldsAreRefusedAndAWrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("state", "0"));
		// Empty fields get errors on their boxes, the name box first and then the password box.
		click(login, "login_comfirm_button");
		assertEquals("用户名不能为空！", ((EditText) find(login, "input_username")).getError().toString());
		type(login, "input_username", "zhangsan");
		click(login, "login_comfirm_button");
		assertEquals("密码不能为空！", ((EditText) find(login, "input_password")).getError().toString());
		// 12345 is not zhangsan's password, so the server's message is toasted.
		type(login, "input_password", "12345");
		click(login, "login_comfirm_button");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(savedNames(false).isEmpty());
	}

	@Test
	public void typingASavedNameFillsItsPassword() {
		save(zhangsan(), user(1002, "lisi", "lisi2014", 1, 0));
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("state", "0"));
		// Only an exact saved name fills in its password; the prefix lis leaves the password box
		// empty.
		type(login, "input_username", "lisi");
		assertEquals("lisi2014", ((EditText) find(login, "input_password")).getText().toString());
		type(login, "input_username", "lis");
		assertEquals("", ((EditText) find(login, "input_password")).getText().toString());
	}

	@Test
	public void theAccountScreenShowsLevelAndPointsAndOpensItsRows() {
		// Level 2 shows as 【试用账户】, and a new account shows 0 points and 0 score.
		save(user(1003, "wangwu", "ww8888", 2, 1));
		MainActivity main = myTab();
		assertTrue(texts(main).containsAll(Arrays.asList("wangwu", "【试用账户】", "点数：0", "积分：0")));
		click(main, "修改密码");
		Intent password = shadowOf((Activity) main).getNextStartedActivity();
		assertEquals(PasswordActivity.class.getName(), password.getComponent().getClassName());
		assertEquals("1003", password.getStringExtra("userid"));
		// Each shown text is paired with the class it must start; row[0] also labels a failed
		// assertion.
		String[][] rows = { { "收藏", CollectTakeActivity.class.getName() }, { "下载管理", DownManagerActivity.class.getName() },
				{ "推广", ExtendWebActivity.class.getName() }, { "二维码", ExtendAppActivity.class.getName() },
				{ "消息", MessageActivity.class.getName() }, { "点数：0", ChongzhiActivity.class.getName() },
				{ "wangwu", ManagementActivity.class.getName() } };
		for (String[] row : rows) {
			click(main, row[0]);
			assertEquals(row[0], row[1], opened(main));
		}
	}

	@Test
	public void signingOutAsksThenShowsTheSignInAndKeepsTheAccount() throws Exception {
		save(zhangsan());
		MainActivity main = myTab();
		click(main, "退出");
		assertTrue(texts(main).contains("确定要退出当前账户吗？"));
		click(main, "确定");
		assertTrue(find(main, "input_username").isShown());
		// Signing out keeps zhangsan saved but sets isRemember to 0.
		assertEquals(Arrays.asList("zhangsan:0"), savedNames(true));
	}

	@Test
	public void switchingAccountsSignsInAsTheTappedOneAndRestartsTheSection() throws Exception {
		save(zhangsan(), user(1002, "lisi", "lisi2014", 1, 0));
		List<String> methods = signInMethods();
		ManagementActivity manage = launch(ManagementActivity.class, new Intent());
		// Listed in order: the header, each saved account with its level label (4 reads 【注册用户】, 1
		// reads 【校园通用户】), 已登录 after the remembered account, then 添加账户.
		assertEquals(Arrays.asList("切换账户", "zhangsan", "【注册用户】", "已登录", "lisi", "【校园通用户】", "添加账户"), texts(manage));
		click(manage, "添加账户");
		// Adding an account opens sign-in with state 1, where the other tests use 0.
		assertEquals("1", next(manage).getIntent().getStringExtra("state"));
		click(manage, "lisi");
		waitFor(manage::isFinishing);
		// The tapped account moves to the front and becomes the remembered one; the previous
		// account stays with 0.
		assertEquals(Arrays.asList("lisi:1", "zhangsan:0"), savedNames(true));
		Intent restart = shadowOf(manage).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
		// MainActivity is restarted with CLEAR_TOP set, and the switch signed in with one POST.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertEquals(Arrays.asList("POST"), methods);
	}

	@Test
	public void thePromotionLinksCarryTheUserAndAreShared() {
		save(zhangsan());
		ExtendWebActivity web = launch(ExtendWebActivity.class, new Intent());
		click(web, "btn_tuiguang_ok");
		Intent send = shadowOf(web).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// Both links carry the saved user: tname holds the name and tid holds the id 1001.
		assertEquals("欢迎注册和使用学习资料站,注册地址1:http://user.exam-portal.example/register.aspx?tname=zhangsan注册地址2:"
				+ "http://user.exam-portal.example/register.aspx?tid=1001(分享自学习资料站Android)", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theQrImageHoldsTheDownloadLinkWithTheUserId() throws Exception {
		save(zhangsan());
		ExtendAppActivity app = launch(ExtendAppActivity.class, new Intent());
		// The QR bitmap is read as 500×500 pixels and decoded with ZXing's QRCodeReader after
		// hybrid binarizing.
		Bitmap qr = ((BitmapDrawable) ((ImageView) find(app, "dr_image")).getDrawable()).getBitmap();
		int[] pixels = new int[500 * 500];
		qr.getPixels(pixels, 0, 500, 0, 0, 500, 500);
		// The decoded download link ends with UserID 1001, taken from the saved account.
		assertEquals("http://m.appshare.example/app/activity/ActivityDown.ashx?action=DownApk&UserID=1001", new QRCodeReader()
				.decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(500, 500, pixels)))).getText());
	}

	private static int rows(Activity activity) {
		ListView list = (ListView) find(activity, "lv");
		// Footer views are subtracted because a ListView adapter counts them; with no adapter yet
		// the count is 0.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** A finger drawn up over the "lv" list from its first row and lifted at rest, as a user scrolls it. */
	private static void drag(Activity activity) {
		ListView list = (ListView) find(activity, "lv");
		View first = list.getChildAt(0);
		// Starts at the centre of the first visible row.
		float x = first.getWidth() / 2f, y = first.getTop() + first.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Moves 100 px up over 500 ms, and the up event repeats that position.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, x, y - 100, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y - 100, 0));
		// idle runs the list's queued scroll callbacks before the caller checks rows or toasts.
		idle();
	}

	@Test
	public void messagesListOneRowASenderAndPageThroughItsThread() {
		save(zhangsan());
		MessageActivity messages = launch(MessageActivity.class, new Intent());
		// The first page has two senders; each row shows the sender's latest message, its time and
		// the thread count.
		waitFor(() -> rows(messages) == 2);
		assertTrue(texts(messages).containsAll(Arrays.asList("系统管理员  对您说：高考冲刺专题上线", "2014-05-25 08:30:00", "共6条",
				"lisi  对您说：周末一起备课", "共2条")));
		drag(messages);
		waitFor(() -> "没有任何数据".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		// Reset beforehand, so any toast after this drag would come from a new fetch.
		drag(messages); // past the last page nothing more is fetched
		settle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
		click(messages, "系统管理员  对您说：高考冲刺专题上线");
		// A sender opens its thread in MessageMoreActivity; it shows 5 rows first and 6 after one
		// drag, matching 共6条.
		Activity thread = next(messages);
		assertEquals(MessageMoreActivity.class, thread.getClass());
		waitFor(() -> rows(thread) == 5);
		drag(thread);
		waitFor(() -> rows(thread) == 6);
		assertTrue(texts(thread).containsAll(Arrays.asList("系统管理员  对您说：欢迎注册学习资料站", "注册即送20点，可用于下载资源。 2014-05-01 08:00:00")));
	}

	@Test
	public void rechargeRecordsTellPaidFromWaitingOrders() {
		save(zhangsan());
		ChongzhiActivity records = launch(ChongzhiActivity.class, new Intent());
		waitFor(() -> rows(records) == 3);
		List<String> texts = texts(records);
		// Status texts in the order shown: the waiting order first, then two paid ones.
		assertEquals(Arrays.asList("等待支付", "支付成功", "支付成功"), texts.stream()
				.filter(t -> t.startsWith("等待") || t.startsWith("支付")).collect(Collectors.toList()));
		assertTrue(texts.contains("您在：2014-05-23通过支付宝在线够点300点，支付金额为：30￥"));
	}

	@Test
	public void feedbackIsKeptWithItsTypeAndClosesTheScreen() {
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		((Spinner) find(feedback, "feedback_type_spinner")).setSelection(2);
		type(feedback, "feedback_content", "充值后点数没有到账");
		click(feedback, "feedback_submit");
		waitFor(feedback::isFinishing);
		// The stored suggestion's JSON text lists type, then content.
		assertEquals("{\"type\":\"账户与充值\",\"content\":\"充值后点数没有到账\"}", server.store.table("res_suggestions").get(0).toString());
	}

	@Test
	public void blankFeedbackIsRefusedAndTheScreenStays() {
		FeedbackActivity feedback = launch(FeedbackActivity.class, new Intent());
		click(feedback, "feedback_submit");
		// Empty content is refused at the box with an error.
		assertEquals("请填写建议内容", ((EditText) find(feedback, "feedback_content")).getError().toString());
		type(feedback, "feedback_content", "   ");
		click(feedback, "feedback_submit");
		// Whitespace-only content gets past the box check but is refused by a toast with the same
		// text, and nothing is stored.
		waitFor(() -> "请填写建议内容".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(feedback.isFinishing());
		assertEquals(0, server.store.table("res_suggestions").size());
	}

	@Test
	public void settingsKeepWifiAndThreadsAndClearTheCacheAndAccounts() throws Exception {
		save(zhangsan(), user(1002, "lisi", "lisi2014", 1, 0));
		File cache = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images");
		cache.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "1"))) {
			// 524288 bytes is 0.5 MB, which the settings show as 0.5M.
			out.write(new byte[524288]);
		}
		SetingActivity settings = launch(SetingActivity.class, new Intent());
		// Items 3 to 8 of the shown texts: thread count 5, cache size 0.5M and two saved accounts.
		assertEquals(Arrays.asList("下载线程数", "5", "清除图片缓存", "0.5M", "清除保存的账户", "2个"), texts(settings).subList(3, 9));
		click(settings, "仅Wi-Fi加载图片");
		// Turning Wi-Fi-only off is saved as set_01 false.
		click(settings, "bottom_bar_image3"); // 5 is the most
		assertFalse(find(settings, "bottom_bar_image3").isEnabled());
		// Lowering the count to 4 enables the increase button again and saves set_06 as 4.
		click(settings, "bottom_bar_image2");
		assertEquals("4", ((TextView) find(settings, "textView1")).getText().toString());
		assertTrue(find(settings, "bottom_bar_image3").isEnabled());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
		assertEquals(Arrays.asList(false, 4), Arrays.asList(prefs.getBoolean("set_01", true), prefs.getInt("set_06", 5)));
		// Tapping the cache size empties the images folder, and the size then reads 0.0M.
		click(settings, "0.5M");
		assertTrue(find(settings, "0.0M") != null && cache.list().length == 0);
		// The accounts row asks first; 清除账户 empties the saved list, and the row then reads 0个.
		click(settings, "2个");
		click(settings, "清除账户");
		assertTrue(find(settings, "0个") != null && savedNames(false).isEmpty());
	}
}
