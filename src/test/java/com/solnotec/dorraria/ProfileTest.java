/*
 * Robolectric tests of the profile screen reached through 设置 and then 个人资料, with each edit checked
 * against the users table in the server store. edit taps a row, fills the dialog's edit field and
 * optional content field, confirms and waits for a toast. It returns the same screen, or the new
 * one when saving restarted it. The tests cover the accepted edits, the refused rows and the
 * request to join a school.
 */
package com.solnotec.dorraria;

import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.dorraria.activity.LoginActivity;
import com.dorraria.activity.MainActivity;
import com.dorraria.activity.PersonalActivity;
import com.dorraria.activity.SettingActivity;
import com.dorraria.utils.Common;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ProfileTest extends AppHost {
	/** Signs in and opens 设置 → 个人资料. */
	private PersonalActivity profile(String name, String password) {
		LoginActivity login = SignInTest.signIn(name, password);
		waitFor(login::isFinishing);
		MainActivity main = (MainActivity) next(login);
		click(main, "设置");
		SettingActivity setting = (SettingActivity) main.getCurrentActivity();
		click(setting, "个人资料");
		return (PersonalActivity) next(setting);
	}

	/** Taps the row, fills the dialog and confirms; returns the reopened profile once the server answered. */
	private PersonalActivity edit(PersonalActivity profile, String row, String value, String content) {
		// Clearing old toasts means the wait below sees only this edit's reply.
		ShadowToast.reset();
		click(profile, row);
		((EditText) find(profile, "edit")).setText(value);
		if (content != null) ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.content)).setText(content);
		click(profile, "btn_noOk");
		// A toast that is a single digit does not end the wait; only a message does.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().matches("\\d"));
		// A successful save finishes the profile and starts it again, so callers must go on with
		// the returned instance.
		return profile.isFinishing() ? (PersonalActivity) next(profile) : profile;
	}

	private JsonObject user(String name) {
		return server.store.find("users", "UserName", name);
	}

	@Test
	public void profileListsTheAccountAndEachEditIsStoredAndShown() {
		// first is kept unchanged for use in the lambda while profile moves on to each reopened
		// screen.
		PersonalActivity first = profile("wanglaoshi", "123456"), profile = first;
		waitFor(() -> find(first, "第一中学") != null);
		assertTrue(texts(profile).containsAll(java.util.Arrays.asList("wanglaoshi", "校园通用户", "王老师", "王芳", "高一年级", "语文", "女")));
		// Each triple is the row label, the value typed and the users field that must then hold
		// it; values with & check they are stored as typed.
		String[][] edits = { { "用户昵称", "王芳 & 老师", "UserSign" }, { "真实姓名", "王芳芳", "UserReName" }, { "QQ号码", "88888", "UserQQ" },
				{ "用户手机", "13911112222", "UserTelePhone" }, { "性别", "0", "UserSex" }, { "用户密码", "abc&def", "UserPassword" } };
		for (String[] e : edits) {
			PersonalActivity reopened = edit(profile, e[0], e[1], null);
			assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
			assertEquals(e[1], user("wanglaoshi").get(e[2]).getAsString());
			waitFor(() -> find(reopened, "第一中学") != null);
			// A sex value of 0 is displayed as 男, not as the digit.
			assertTrue(texts(reopened).contains(e[2].equals("UserSex") ? "男" : e[1]));
			profile = reopened;
		}
		// The phone change also reaches Common.userMap, and the password change reaches
		// chat_users. Signing in with the new password succeeds.
		assertEquals("13911112222", Common.userMap.get("user1").getUserTelePhone());
		assertEquals("abc&def", server.store.find("chat_users", "username", "wanglaoshi").get("password").getAsString());
		LoginActivity again = SignInTest.signIn("wanglaoshi", "abc&def");
		waitFor(again::isFinishing);
		click(profile, "btn_z3");
		// btn_z3 moves the profile's ViewPager to page 1.
		assertEquals(1, ((ViewPager) profile.findViewById(R.id.personal_fragment)).getCurrentItem());
	}

	@Test
	public void gradeAndTeacherTypeAreRefusedAndABadSexIsNotStored() {
		PersonalActivity profile = profile("wanglaoshi", "123456");
		waitFor(() -> find(profile, "第一中学") != null);
		// The grade and teacher-type rows refuse editing with the same toast.
		for (String row : new String[] { "隶属年级", "教师类型" }) {
			click(profile, row);
			assertEquals("您无权修改，亲联系管理员！", ShadowToast.getTextOfLatestToast());
		}
		// The sex value x fails. The screen is not restarted, and the stored value stays 1.
		assertEquals(profile, edit(profile, "性别", "x", null));
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals(1, user("wanglaoshi").get("UserSex").getAsInt());
		click(profile, "所属学校");
		// An account already bound to a school cannot apply again.
		assertEquals("该账号已绑定", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRegisteredUserAppliesToJoinASchoolOnceWhileItWaits() {
		PersonalActivity profile = profile("sunlaoshi", "123456");
		waitFor(() -> find(profile, "所属学校") != null);
		// Two target accounts are refused with different messages before the third is accepted.
		edit(profile, "所属学校", "wanglaoshi", "");
		assertEquals("对不起，请核对后再次申请！", ShadowToast.getTextOfLatestToast());
		edit(profile, "所属学校", "nobody", "");
		assertEquals("该账户不存在", ShadowToast.getTextOfLatestToast());
		edit(profile, "所属学校", "yizhong", "语文老师申请加入");
		assertEquals("申请成功，等待管理员审核...", ShadowToast.getTextOfLatestToast());
		// The stored request holds user id 8, parent id 1, the typed content, status "0" and a
		// non-empty date.
		JsonObject request = server.store.find("join_requests", "UserName", "sunlaoshi");
		assertEquals(8, request.get("UserId").getAsInt());
		assertEquals(1, request.get("ParentId").getAsInt());
		assertEquals("语文老师申请加入", request.get("ApplyContent").getAsString());
		assertEquals("0", request.get("ExampleStatus").getAsString());
		assertFalse(request.get("ApplyDate").getAsString().isEmpty());
		// A second request while the first waits is refused, and no second row is stored.
		edit(profile, "所属学校", "yizhong", "再次申请");
		assertEquals("申请失败，等待管理员审核...", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.store.where("join_requests", q -> q.get("UserName").getAsString().equals("sunlaoshi")).size());
	}
}
