/*
 * Part of the server stand-in: the chat service's REST interface that RESTDao calls on api.example:
 * POST /chatapi/messages (target = user names joined by ",", msg) stores one notice per user;
 * PUT /chatapi/users/password (username, newpassword) records the user's new chat password.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

final class ChatApi {
	static void register(StubServer server) {
		Store store = server.store;
		server.on("/chatapi/messages", "", r -> {
			String target = r.get("target", ""), msg = r.get("msg", "");
			if (!r.method.equals("POST") || target.isEmpty() || msg.isEmpty()) return status(400);
			for (String user : target.split(",")) {
				JsonObject notice = new JsonObject();
				notice.addProperty("username", user);
				notice.addProperty("msg", msg);
				store.table("chat_notices").add(notice);
			}
			return status(200);
		});
		server.on("/chatapi/users/password", "", r -> {
			String user = r.get("username", ""), password = r.get("newpassword", "");
			if (!r.method.equals("PUT") || user.isEmpty() || password.isEmpty()) return status(400);
			JsonObject record = store.find("chat_users", "username", user);
			if (record == null) {
				record = new JsonObject();
				record.addProperty("username", user);
				store.table("chat_users").add(record);
			}
			record.addProperty("password", password);
			return status(200);
		});
	}

	private static StubServer.Reply status(int code) {
		return new StubServer.Reply(code, "application/json; charset=utf-8",
				(code == 200 ? "{}" : "{\"error\":\"bad request\"}").getBytes(StandardCharsets.UTF_8));
	}
}
