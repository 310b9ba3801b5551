package com.solnotec.dorraria;

import android.content.Intent;
import android.widget.EditText;

import com.example.file.mode.UserInfo;
import com.example.gkw.LoginActivity;
import com.example.gkw.PasswordActivity;
import com.example.gkw.RegisterActivity;
import com.example.util.UserInfoSerializer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class ResAccountTest extends AppHost {
	private RegisterActivity register(String name, String nickname, String password) {
		LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("state", "0"));
		click(login, "btn_login_regist");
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
		waitFor(() -> reg.getLocalActivityManager().getActivity("LoginActivity") != null);
		assertEquals("0", reg.getLocalActivityManager().getActivity("LoginActivity").getIntent().getStringExtra("state"));
		assertEquals("赵六", server.store.find("res_users", "username", "zhaoliu").get("userRName").getAsString());
		assertEquals("注册成功，请登录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTakenNameIsRefused() {
		RegisterActivity reg = register("zhangsan", "张三", "x");
		waitFor(() -> "用户名已存在".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(reg.getLocalActivityManager().getActivity("LoginActivity"));
		assertEquals(3, server.store.table("res_users").size());
	}

	private PasswordActivity changePassword(String old, String password) {
		UserInfo user = new UserInfo();
		user.setUserid(1001);
		user.setUserName("zhangsan");
		user.setPassword("123456");
		user.setIsRemember(1);
		UserInfoSerializer saved = new UserInfoSerializer(RuntimeEnvironment.getApplication());
		saved.writeToXml(saved.writeToString(Arrays.asList(user)));
		PasswordActivity activity = launch(PasswordActivity.class, new Intent().putExtra("userid", "1001"));
		((EditText) find(activity, "txt_password_orld")).setText(old);
		((EditText) find(activity, "txt_new_password")).setText(password);
		((EditText) find(activity, "txt_new_password_t")).setText(password);
		click(activity, "btn_submit_data");
		return activity;
	}

	@Test
	public void changingThePasswordUpdatesServerAndSavedAccount() throws Exception {
		PasswordActivity activity = changePassword("123456", "654321");
		waitFor(activity::isFinishing);
		assertEquals("654321", server.store.find("res_users", "userID", "1001").get("password").getAsString());
		assertEquals("654321", new UserInfoSerializer(activity).getIsRemberUser().getPassword());
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		PasswordActivity activity = changePassword("wrong", "654321");
		waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("123456", server.store.find("res_users", "userID", "1001").get("password").getAsString());
		assertEquals("123456", new UserInfoSerializer(activity).getIsRemberUser().getPassword());
	}
}
