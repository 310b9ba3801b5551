/*
 * Part of the server stand-in: the resources half's accounts (table res_users: username, userID,
 * userRName, UserLevel, UserMoney, score, password) on /app/activity/ActivityUserHandler.ashx:
 * mod=register (name, nickname, password) adds a registered user (level 4) unless the name is taken;
 * mod=password (userid, oldpassword, password) changes it when the old one matches.
 * Both answer <Message> state (1 done, 0 refused), msg.
 */
package stubserver;

import com.google.gson.JsonObject;

final class ResUsers {
	static final String PATH = "/app/activity/ActivityUserHandler.ashx";

	static void register(StubServer server) {
		Store store = server.store;
		server.on(PATH, "register", r -> {
			String name = r.get("name", ""), password = r.get("password", "");
			if (name.isEmpty() || password.isEmpty()) return message(0, "用户名和密码不能为空");
			if (store.find("res_users", "username", name) != null) return message(0, "用户名已存在");
			JsonObject user = new JsonObject();
			user.addProperty("username", name);
			user.addProperty("userID", store.nextId("res_users", "userID"));
			user.addProperty("userRName", r.get("nickname", ""));
			user.addProperty("UserLevel", 4);
			user.addProperty("UserMoney", 0);
			user.addProperty("score", 0);
			user.addProperty("password", password);
			store.table("res_users").add(user);
			return message(1, "注册成功，请登录");
		});
		server.on(PATH, "password", r -> {
			JsonObject user = store.find("res_users", "userID", r.get("userid", ""));
			if (user == null) return message(0, "用户不存在");
			if (!user.get("password").getAsString().equals(r.get("oldpassword", ""))) return message(0, "原密码错误");
			if (r.get("password", "").isEmpty()) return message(0, "新密码不能为空");
			user.addProperty("password", r.get("password"));
			return message(1, "密码修改成功");
		});
	}

	static StubServer.Reply message(int state, String msg) {
		return StubServer.Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?><Message><state>" + state
				+ "</state><msg>" + msg + "</msg></Message>");
	}
}
