/*
 * Part of the server stand-in: profile edits, service contacts, package
 * orders and feedback.
 * UserHandler.ashx (userid = a staff UserID): xytid=23 nickname or sex (0/1), 27 UserReName, 29 UserQQ,
 * 30 TruePassWord, 31 UserTelePhone store the value ("success", "error" when empty or unknown);
 * xytid=33: the school (sale_points.json) of the account, SalePoint_Name "" when it has none;
 * shengeHandler.ashx state=e: service_contacts.json [{Name, Tel, Department, Img}];
 * state=d: an order (orders, Status 待审核) → "Success".
 * CardHandler.ashx start=11 (multipart username, content, file0..n): a feedback and its pictures.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

final class Services {
	private static final String USER = "/Mobile/ashx/UserHandler.ashx";
	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register(StubServer server) {
		Store store = server.store;
		server.on(USER, "23", r -> r.get("sex") != null ? edit(store, r, "sex", "UserSex") : edit(store, r, "nickname", "UserSign"));
		server.on(USER, "27", r -> edit(store, r, "UserReName", "UserReName"));
		server.on(USER, "29", r -> edit(store, r, "UserQQ", "UserQQ"));
		server.on(USER, "30", r -> edit(store, r, "TruePassWord", "UserPassword"));
		server.on(USER, "31", r -> edit(store, r, "UserTelePhone", "UserTelePhone"));
		server.on(USER, "33", r -> {
			JsonObject school = store.find("sale_points", "UserID", r.get("userid", ""));
			JsonObject reply = new JsonObject();
			reply.addProperty("SalePoint_Name", school == null ? "" : school.get("SalePoint_Name").getAsString());
			return reply.toString();
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "e", r -> store.table("service_contacts").toString());
		server.on("/Mobile/ashx/shengeHandler.ashx", "d", r -> {
			JsonObject order = new JsonObject();
			order.addProperty("OrderId", store.nextId("orders", "OrderId"));
			for (String field : new String[] { "UserId", "ProductName", "Setmeal", "UserName", "UserTel", "UserSchoolName", "OrderDate" }) {
				if (r.get(field, "").isEmpty()) return "Error";
				order.addProperty(field, r.get(field));
			}
			order.addProperty("Status", "待审核");
			store.table("orders").add(order);
			return "Success";
		});
		server.on("/Mobile/ashx/CardHandler.ashx", "11", r -> {
			if (store.find("users", "UserName", r.get("username", "")) == null
					|| r.get("content", "").isEmpty() && r.files.isEmpty()) return "error";
			int id = store.nextId("feedbacks", "FeedbackId");
			StringBuilder pics = new StringBuilder();
			for (String part : r.files.keySet()) {
				String name = "Feedback/" + id + "_" + r.fileNames.get(part);
				store.putFile(name, r.files.get(part));
				pics.append(pics.length() > 0 ? "," : "").append(name);
			}
			JsonObject feedback = new JsonObject();
			feedback.addProperty("FeedbackId", id);
			feedback.addProperty("UserName", r.get("username"));
			feedback.addProperty("Content", r.get("content"));
			feedback.addProperty("Pics", pics.toString());
			feedback.addProperty("AddTime", LocalDateTime.now().format(TIME));
			store.table("feedbacks").add(feedback);
			return "success";
		});
	}

	/** Stores the parameter's value in the staff user's field. */
	private static String edit(Store store, StubServer.Request r, String param, String field) {
		JsonObject user = store.find("users", "UserID", r.get("userid", ""));
		String value = r.get(param, "");
		if (user == null || value.isEmpty() || field.equals("UserSex") && !value.matches("[01]")) return "error";
		if (field.equals("UserSex")) user.addProperty(field, Integer.parseInt(value));
		else user.addProperty(field, value);
		return "success";
	}
}
