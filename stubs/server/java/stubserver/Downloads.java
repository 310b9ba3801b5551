/*
 * Part of the server stand-in: downloads on /app/activity/ActivityDown.ashx. action=DownChk (uid, leve, point)
 * → <Message> state, msg: 0 and the reason when the account (res_users) is unknown or its UserMoney is below
 * point, else point is taken off it and state is 1. action=DownRes (ResID of res_resources) → the resource's
 * file, Res_Size bytes opening with its title; action=DownPaper (ResID of tk_questions) → the question as a
 * small HTML document. Unknown ids give 404. Files go out at a phone network's pace (800 KB/s).
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import static stubserver.ResSection.s;

final class Downloads {
	static final String PATH = "/app/activity/ActivityDown.ashx";

	static void register(StubServer server) {
		Store store = server.store;
		server.on(PATH, "DownChk", r -> {
			JsonObject user = store.find("res_users", "userID", r.get("uid", ""));
			if (user == null) return ResUsers.message(0, "用户不存在");
			int money = user.get("UserMoney").getAsInt(), point = r.getInt("point", 0);
			if (money < point) return ResUsers.message(0, "点数不足：下载需要" + point + "点，您还有" + money + "点");
			user.addProperty("UserMoney", money - point);
			return ResUsers.message(1, "已扣除" + point + "点");
		});
		server.on(PATH, "DownRes", r -> {
			JsonObject c = store.find("res_resources", "Res_ID", r.get("ResID", ""));
			if (c == null) return StubServer.Reply.file("text/plain", null);
			String size = s(c, "Res_Size");
			double unit = size.endsWith("MB") ? 1024 * 1024 : 1024;
			byte[] title = (s(c, "Res_Title") + "\n").getBytes(StandardCharsets.UTF_8);
			byte[] body = Arrays.copyOf(title, Math.max(title.length, (int) (Double.parseDouble(size.substring(0, size.length() - 2)) * unit)));
			return paced(StubServer.Reply.file("application/octet-stream", body));
		});
		server.on(PATH, "DownPaper", r -> {
			JsonObject q = store.find("tk_questions", "ID", r.get("ResID", ""));
			if (q == null) return StubServer.Reply.file("text/plain", null);
			return paced(StubServer.Reply.file("application/msword", ("<html><body><h3>" + s(q, "Title") + "</h3>" + s(q, "Memo")
					+ "<p>【参考答案】" + s(q, "Answer") + "</p></body></html>").getBytes(StandardCharsets.UTF_8)));
		});
	}

	private static StubServer.Reply paced(StubServer.Reply reply) {
		reply.pace = 16 * 1024;
		return reply;
	}
}
