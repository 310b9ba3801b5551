/*
 * Part of the server stand-in: the resources half's accounts (table res_users: username, userID,
 * userRName, UserLevel, UserMoney, score, password) on /app/activity/ActivityUserHandler.ashx:
 * mod=register (name, nickname, password) adds a registered user (level 4) unless the name is taken;
 * mod=password (userid, oldpassword, password) changes it when the old one matches.
 * Both answer <Message> state (1 done, 0 refused), msg; sign-in (no mod: userid the name, password) answers it with
 * the account's username, userID, userRName, UserLevel, UserMoney, score.
 * ActivityMessageHandler.ashx (username, p): mod=initmessage op=base → <PageResult> per sender (sender "0" the
 * system) photo, sender, msg, dtime of the latest, rcount, from res_messages; op=view (sender) → the thread's photo,
 * sender, title, content, sendtime; mod=initchonzhi → res_orders' orderId, orderPoint, orderAmount, dtime, SType
 * (0 waiting, 1 paid), smodel; mod=submitsuggest (type, content) keeps a suggestion in res_suggestions unless blank.
 * Newest first, PAGE a page. /avatar.aspx?uid= the user's picture (files/avatar_<uid>.png, else avatar.png).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.ResSection.element;
import static stubserver.ResSection.results;
import static stubserver.ResSection.s;

final class ResUsers {
	static final String PATH = "/app/activity/ActivityUserHandler.ashx";
	static final String MESSAGES = "/app/activity/ActivityMessageHandler.ashx";
	static final int PAGE = 5;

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
		server.on(PATH, "", r -> {
			JsonObject user = store.find("res_users", "username", r.get("userid", ""));
			if (user == null || !s(user, "password").equals(r.get("password", ""))) return message(0, "用户名或密码错误");
			return xml(element("Message", "state", "1", "username", s(user, "username"), "userID", s(user, "userID"),
					"userRName", s(user, "userRName"), "UserLevel", s(user, "UserLevel"), "UserMoney", s(user, "UserMoney"),
					"score", s(user, "score"), "msg", "登录成功"));
		});
		server.on(MESSAGES, "initmessage", r -> {
			List<JsonObject> mine = newest(store.where("res_messages", m -> s(m, "to").equals(r.get("username", ""))), "sendtime");
			StringBuilder rows = new StringBuilder();
			if (r.get("op", "base").equals("view")) {
				mine.removeIf(m -> !s(m, "sender").equals(r.get("sender", "")));
				for (JsonObject m : Store.page(mine, r.getInt("p", 1), PAGE)) {
					rows.append(element("PageResult", "photo", photo(store, m), "sender", s(m, "sender"), "title", s(m, "title"),
							"content", s(m, "content"), "sendtime", s(m, "sendtime")));
				}
				return results(rows);
			}
			Map<String, List<JsonObject>> senders = new LinkedHashMap<String, List<JsonObject>>();
			for (JsonObject m : mine) senders.computeIfAbsent(s(m, "sender"), k -> new ArrayList<JsonObject>()).add(m);
			for (List<JsonObject> thread : Store.page(new ArrayList<List<JsonObject>>(senders.values()), r.getInt("p", 1), PAGE)) {
				JsonObject m = thread.get(0);
				rows.append(element("PageResult", "photo", photo(store, m), "sender", s(m, "sender"), "msg", s(m, "title"),
						"dtime", s(m, "sendtime"), "rcount", String.valueOf(thread.size())));
			}
			return results(rows);
		});
		server.on(MESSAGES, "initchonzhi", r -> {
			StringBuilder rows = new StringBuilder();
			for (JsonObject o : Store.page(newest(store.where("res_orders", o -> s(o, "username").equals(r.get("username", ""))), "dtime"), r.getInt("p", 1), PAGE)) {
				rows.append(element("PageResult", "orderId", s(o, "orderId"), "orderPoint", s(o, "orderPoint"), "orderAmount",
						s(o, "orderAmount"), "dtime", s(o, "dtime"), "SType", s(o, "SType"), "smodel", s(o, "smodel")));
			}
			return results(rows);
		});
		server.on(MESSAGES, "submitsuggest", r -> {
			if (r.get("content", "").trim().isEmpty()) return message(0, "请填写建议内容");
			JsonObject suggestion = new JsonObject();
			suggestion.addProperty("type", r.get("type", ""));
			suggestion.addProperty("content", r.get("content"));
			store.table("res_suggestions").add(suggestion);
			return message(1, "提交成功，谢谢您的建议");
		});
		server.on("/avatar.aspx", "", r -> {
			byte[] own = store.file("avatar_" + r.get("uid", "") + ".png");
			return StubServer.Reply.file("image/png", own != null ? own : store.file("avatar.png"));
		});
	}

	static StubServer.Reply message(int state, String msg) {
		return xml(element("Message", "state", String.valueOf(state), "msg", msg));
	}

	static StubServer.Reply xml(String body) {
		return StubServer.Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>" + body);
	}

	/** The picture of a message's sender: the system's (uid 0) or the sending account's. */
	static String photo(Store store, JsonObject m) {
		JsonObject sender = store.find("res_users", "username", s(m, "sender"));
		return "http://user.exam-portal.example/avatar.aspx?uid=" + (sender == null ? "0" : s(sender, "userID")) + "&size=small";
	}

	static List<JsonObject> newest(List<JsonObject> rows, String time) {
		rows.sort((a, b) -> s(b, time).compareTo(s(a, time)));
		return rows;
	}
}
