/*
 * Robolectric tests of the main account's admin screens, run against the stub server that AppHost
 * seeds. Each test signs in through SignInTest and opens a screen with the signed-in user as the
 * "user" extra. It drives the screen by view text or id name and waits for the server's answers
 * with waitFor. Then it checks both the screen and the rows the server stored. Screens that finish
 * and restart are followed with next.
 */
package com.solnotec.dorraria;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorraria.activity.AdminActivity;
import com.dorraria.activity.AdminSActivity;
import com.dorraria.activity.Admin_Activity;
import com.dorraria.activity.Admin_FActivity;
import com.dorraria.activity.LoginActivity;
import com.dorraria.activity.PersonalActivity;
import com.dorraria.entity.UserInfo;
import com.dorraria.utils.Common;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** 管理中心: 教务管理, the staff list, 审核 and 发通知, as the school main account opens them from the settings menu. */
public class AdminCentreTest extends AppHost {
	/**
	 * Waits for the login screen to finish, then takes the signed-in user from Common.userMap
	 * under "user1".
	 */
	static UserInfo signedIn() {
		LoginActivity login = SignInTest.signIn("yizhong", "123456");
		waitFor(login::isFinishing);
		return Common.userMap.get("user1");
	}

	static <T extends Activity> T open(Class<T> type) {
		return launch(type, new Intent().putExtra("user", signedIn()));
	}

	/**
	 * Fills the add/change dialog: a null leaves that text field untouched, the spinners take list
	 * indexes, and btn_noOk submits.
	 */
	private static void form(Activity activity, String name, int grade, int subject, String realName) {
		if (name != null) ((EditText) find(activity, "edit")).setText(name);
		((Spinner) find(activity, "nianji")).setSelection(grade);
		((Spinner) find(activity, "kemu")).setSelection(subject);
		if (realName != null) ((EditText) find(activity, "resname")).setText(realName);
		click(activity, "btn_noOk");
	}

	/**
	 * Opens the staff list through btn_qita and waits until a known row has loaded.
	 */
	private AdminActivity staffList() {
		Admin_Activity admin = open(Admin_Activity.class);
		click(admin, "btn_qita");
		AdminActivity staff = (AdminActivity) next(admin);
		waitFor(() -> find(staff, "zhaolaoshi") != null);
		return staff;
	}

	/**
	 * Climbs two parents up from the row's text view to the row and clicks its admin_check box.
	 */
	private static void tick(Activity activity, String name) {
		((android.view.View) find(activity, name).getParent().getParent()).findViewById(R.id.admin_check).performClick();
	}

	private JsonObject user(String name) {
		return server.store.find("users", "UserName", name);
	}

	@Test
	public void gradeCountsAndSubjectButtonsOpenTheFilteredStaff() {
		Admin_Activity admin = open(Admin_Activity.class);
		waitFor(() -> texts(admin).containsAll(Arrays.asList("高一(3)", "高二(1)", "高三(2)", "所有用户(6)")));
		// Picking a grade fills in the subject counts. A subject button then opens the staff list
		// filtered to that grade and subject.
		click(admin, "btn_gao3");
		waitFor(() -> find(admin, "化学(1)") != null);
		assertEquals("1", ((TextView) find(admin, "count_yuwen")).getText().toString());
		click(admin, "btn_huaxue");
		AdminActivity staff = (AdminActivity) next(admin);
		waitFor(() -> find(staff, "chenlaoshi") != null);
		assertEquals(Arrays.asList("返回", "人员管理", "编辑", "chenlaoshi", "陈静     高三年级(化学)"), texts(staff));
		assertEquals(android.view.View.GONE, staff.findViewById(R.id.loading).getVisibility());
		// A subject with no staff gives an empty list. The loading view still hides, and select
		// all on the empty list leaves zero rows.
		click(admin, "btn_wuli");
		AdminActivity none = (AdminActivity) next(admin);
		waitFor(() -> none.findViewById(R.id.loading).getVisibility() == android.view.View.GONE);
		click(none, "编辑");
		click(none, "全选");
		assertEquals(0, ((android.widget.ListView) none.findViewById(R.id.admin_list)).getCount());
	}

	@Test
	public void addBindsAFreeUserAndTheCountsFollow() {
		Admin_Activity admin = open(Admin_Activity.class);
		click(admin, "admin_add");
		// Grade index 1 and subject index 5 are stored as the second grade and 生物, and the
		// restarted screen counts the new user.
		form(admin, "sunlaoshi", 1, 5, "孙伟");
		waitFor(admin::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		Admin_Activity again = (Admin_Activity) next(admin);
		waitFor(() -> texts(again).containsAll(Arrays.asList("高二(2)", "所有用户(7)")));
		assertEquals("生物", user("sunlaoshi").get("teachertype").getAsString());
	}

	@Test
	public void addRefusesUnknownMainAndAlreadyBoundAccounts() {
		Admin_Activity admin = open(Admin_Activity.class);
		// An unknown name, the main account itself and a user already bound elsewhere are each
		// refused with their own toast. The screen stays open and the bound user's grade is
		// unchanged.
		String[][] cases = { { "nobody", "该账户不存在" }, { "yizhong", "对不起，不能邀请主账户高一年级 语文" },
				{ "wanglaoshi", "对不起，该账户已存在主账户，请核对！" } };
		for (String[] c : cases) {
			click(admin, "admin_add");
			form(admin, c[0], 0, 0, null);
			waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()));
		}
		assertFalse(admin.isFinishing());
		assertEquals("高一年级", user("wanglaoshi").get("UserGrade").getAsString());
	}

	@Test
	public void rowOpensTheProfileAndOnlyTickedRowsAreDeletedWithFailuresCounted() {
		AdminActivity staff = staffList();
		click(staff, "lilaoshi");
		Intent profile = shadowOf(staff).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), profile.getComponent().getClassName());
		// Tapping a row opens PersonalActivity with type "2" and that row's user name.
		assertEquals("2", profile.getBundleExtra("bundle").getString("type"));
		assertEquals("lilaoshi", profile.getBundleExtra("bundle").getString("name"));
		click(staff, "编辑");
		tick(staff, "lilaoshi");
		tick(staff, "zhanglaoshi");
		// The second tap unticks this row, so only two rows stay ticked.
		tick(staff, "zhanglaoshi");
		tick(staff, "zhaolaoshi");
		// Removing the third user from the store makes its delete fail, so the result counts one
		// deleted and one failed. The unticked user survives.
		server.store.table("users").remove(user("zhaolaoshi"));
		click(staff, "删除");
		waitFor(() -> find(staff, "部分删除成功，共删除(1)个选项。1个选项删除失败.") != null);
		click(staff, "确定");
		AdminActivity again = (AdminActivity) next(staff);
		waitFor(() -> find(again, "zhanglaoshi") != null);
		assertNull(find(again, "lilaoshi"));
		assertTrue(user("zhanglaoshi") != null && user("lilaoshi") == null);
	}

	@Test
	public void selectAllAndChangeMovesEveryone() {
		AdminActivity staff = staffList();
		click(staff, "编辑");
		click(staff, "全选");
		click(staff, "修改");
		assertEquals("修改人员", ((TextView) find(staff, "alert_titles")).getText().toString());
		// Only the spinners change here; all six users move to the second grade and the second
		// subject.
		form(staff, null, 1, 1, null);
		waitFor(() -> find(staff, "修改成功，共修改(6)个选项") != null);
		click(staff, "确定");
		AdminActivity again = (AdminActivity) next(staff);
		waitFor(() -> find(again, "王芳     高二年级(数学)") != null);
		assertEquals("高二年级", user("zhaolaoshi").get("UserGrade").getAsString());
	}

	@Test
	public void approvingAJoinRequestMakesTheUserASubAccount() {
		AdminSActivity review = open(AdminSActivity.class);
		waitFor(() -> find(review, "用户名：      zhoulaoshi") != null);
		assertTrue(texts(review).containsAll(Arrays.asList("01", "2026-12", "我是新来的生物老师，申请加入第一中学")));
		click(review, "admin_shenhe_ok");
		assertEquals("审核人员", ((TextView) find(review, "alert_titles")).getText().toString());
		// Approving with grade index 0 and subject index 5 binds the applicant to parent id 1 with
		// that grade, subject and real name. The restarted list is then empty.
		form(review, null, 0, 5, "周敏");
		waitFor(review::isFinishing);
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		AdminSActivity again = (AdminSActivity) next(review);
		waitFor(() -> again.findViewById(R.id.admin_list) != null && ((android.widget.ListView) again.findViewById(R.id.admin_list)).getAdapter() != null);
		assertEquals(0, ((android.widget.ListView) again.findViewById(R.id.admin_list)).getAdapter().getCount());
		JsonObject zhou = user("zhoulaoshi");
		assertEquals(Arrays.asList("1", "高一年级", "生物", "周敏"), Arrays.asList(zhou.get("User_ParentId").getAsString(),
				zhou.get("UserGrade").getAsString(), zhou.get("teachertype").getAsString(), zhou.get("UserReName").getAsString()));
	}

	@Test
	public void rejectingAJoinRequestLeavesTheUserFree() {
		AdminSActivity review = open(AdminSActivity.class);
		waitFor(() -> find(review, "admin_shenhe_delete") != null);
		click(review, "admin_shenhe_delete");
		waitFor(review::isFinishing);
		assertEquals("成功拒绝了他的请求", ShadowToast.getTextOfLatestToast());
		assertEquals(Admin_Activity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
		// Rejecting marks the request with status "2", leaves the applicant's parent id at 0 and
		// returns to Admin_Activity.
		assertEquals("2", server.store.find("join_requests", "ChildApplyId", "1").get("ExampleStatus").getAsString());
		assertEquals(0, user("zhoulaoshi").get("User_ParentId").getAsInt());
	}

	@Test
	public void noticeGoesToEveryStaffAndAnEmptyOneIsRefused() {
		Admin_FActivity notice = open(Admin_FActivity.class);
		click(notice, "发送");
		// An empty notice sends nothing: after half a second there is still no toast.
		settle(500);
		assertNull(ShadowToast.getTextOfLatestToast());
		((EditText) find(notice, "admin_f_content")).setText("明天下午三点开教研会");
		click(notice, "发送");
		waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		// A successful send clears the input and stores one notice per staff member, six in all.
		assertEquals("", ((EditText) find(notice, "admin_f_content")).getText().toString());
		assertEquals(6, server.store.table("chat_notices").size());
		assertEquals("明天下午三点开教研会", server.store.find("chat_notices", "username", "chenlaoshi").get("msg").getAsString());
	}
}
