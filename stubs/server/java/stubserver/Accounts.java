/*
 * Part of the server stand-in: the campus accounts (users.json: staff records with UserID, students with Id).
 * UserHandler.ashx xytid=1 (UserName, Pwd): the record whose stored password matches, else "0";
 * xytid=3 (UserID, flag=child): ZCounts summed over the account and its sub-accounts (user_counts.json);
 * shengeHandler.ashx state=a (UserName): days left to the stored User_VipEndTime, and that time;
 * UserHandler.ashx xytid=18 (usertype 1 staff, 2 student; username): the UserImage, Id 0 when there is none;
 * /UserPhoto/<file>: the user's picture.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

final class Accounts {
	static void register(StubServer server) {
		Store store = server.store;
		server.on("/Mobile/ashx/UserHandler.ashx", "1", r -> {
			JsonObject user = store.find("users", "UserName", r.get("UserName", ""));
			if (user == null) return "0";
			String stored = user.has("UserID") ? user.get("UserPassword").getAsString() : user.get("Password").getAsString();
			return stored.equals(r.get("Pwd")) ? user.toString() : "0";
		});
		server.on("/Mobile/ashx/UserHandler.ashx", "3", r -> {
			int id = r.getInt("UserID", 0);
			int[] sums = new int[4];
			for (JsonObject c : store.where("user_counts", c -> c.get("UserID").getAsInt() == id || isChild(store, c, id))) {
				sums[0] += c.get("zjCount").getAsInt();
				sums[1] += c.get("downCount").getAsInt();
				sums[2] += c.get("scount").getAsInt();
				if (c.get("UserID").getAsInt() != id) sums[3]++;
			}
			JsonObject counts = new JsonObject();
			counts.addProperty("zjCount", sums[0]);
			counts.addProperty("downCount", sums[1]);
			counts.addProperty("scount", sums[2]);
			counts.addProperty("usrcount", sums[3]);
			counts.addProperty("scCount", sums[2]);
			return counts.toString();
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "a", r -> {
			JsonObject user = store.find("users", "UserName", r.get("UserName", ""));
			if (user == null || !user.has("User_VipEndTime")) return "0";
			String end = user.get("User_VipEndTime").getAsString();
			JsonObject date = new JsonObject();
			date.addProperty("indexs", String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(end.split(" ")[0]))));
			date.addProperty("User_VipEndTime", end);
			return date.toString();
		});
		server.on("/Mobile/ashx/UserHandler.ashx", "18", r -> {
			boolean staff = !"2".equals(r.get("usertype"));
			JsonObject user = store.find("users", "UserName", r.get("username", ""));
			JsonObject image = new JsonObject();
			image.addProperty("Id", 0);
			image.addProperty("Pic", "");
			if (user == null || user.has("UserID") != staff) return image.toString();
			image.addProperty("Id", user.get(staff ? "UserID" : "Id").getAsInt());
			image.addProperty("UserName", user.get("UserName").getAsString());
			image.addProperty("NickName", user.get(staff ? "UserSign" : "Nickname").getAsString());
			image.addProperty("Pic", user.get(staff ? "UserPhoto" : "Pic").getAsString());
			if (staff) {
				image.addProperty("ParentId", user.get("User_ParentId").getAsInt());
				image.addProperty("UserLevel", user.get("UserLevel").getAsInt());
			}
			return image.toString();
		});
		server.on("/UserPhoto/", "", r -> StubServer.Reply.file("image/png",
				store.file("UserPhoto/" + r.path.substring(r.path.lastIndexOf('/') + 1))));
	}

	/** Whether the counts record belongs to a sub-account of the given account (flag=child). */
	private static boolean isChild(Store store, JsonObject counts, int parent) {
		JsonObject user = store.find("users", "UserID", counts.get("UserID").getAsString());
		return user != null && user.get("User_ParentId").getAsInt() == parent;
	}
}
