/*
 * Part of the server stand-in: the community posts (forums), their comments (forum_replies) and the
 * users' favourites (favourites). UserHandler.ashx xytid=12 (TopNum = page of 10): [post];
 * xytid=11 (FID): the post, its click count up by one ("null" when there is none); xytid=10 (FID):
 * its comments, or "0"; xytid=13 (FID, Context, UserName, Nickname, Pic): the stored comment, or "Fail"
 * (no such post, nothing said); xytid=19 (userid, usertype, fid): "success", "1" when already a
 * favourite, "Fail" for no such post; xytid=20 (userid, usertype, pageIndex): [{id, UserId, usertype,
 * ForumID, Fav_date, ForumTitle, ForumImage}], 10 a page; xytid=21 (favid): "success", or "error" when
 * there is none; xytid=34 / 35 (ForumID): the post's favourite / comment count. CommantyManager's
 * UserHandler.ashx/xytid=<userid> (a path): the user's favourite count. /images/xj_tu_jiaoshi/<file>:
 * the post pictures; /Mobile/show/show_fourm.aspx?fid=: the post as a page.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

final class Community {
	private static final String HANDLER = "/Mobile/ashx/UserHandler.ashx";

	static void register(StubServer server) {
		Store store = server.store;
		server.on(HANDLER, "12", r -> page(store.where("forums", p -> true), r.getInt("TopNum", 1)).toString());
		server.on(HANDLER, "11", r -> {
			JsonObject post = store.find("forums", "ForumID", r.get("FID", ""));
			if (post == null) return "null";
			post.addProperty("OnClickCount", post.get("OnClickCount").getAsInt() + 1);
			return post.toString();
		});
		server.on(HANDLER, "10", r -> {
			List<JsonObject> replies = store.where("forum_replies", c -> c.get("ForumId").getAsString().equals(r.get("FID")));
			return replies.isEmpty() ? "0" : page(replies, 0).toString();
		});
		server.on(HANDLER, "13", r -> {
			if (store.find("forums", "ForumID", r.get("FID", "")) == null || r.get("Context", "").trim().isEmpty()) return "Fail";
			JsonObject reply = new JsonObject();
			reply.addProperty("huifuId", store.nextId("forum_replies", "huifuId"));
			reply.addProperty("ForumId", Integer.parseInt(r.get("FID")));
			reply.addProperty("huifuContent", r.get("Context"));
			reply.addProperty("userName", r.get("UserName"));
			reply.addProperty("Nick", r.get("Nickname"));
			reply.addProperty("Pic", r.get("Pic"));
			reply.addProperty("shijian", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			store.table("forum_replies").add(reply);
			return reply.toString();
		});
		server.on(HANDLER, "19", r -> {
			String user = r.get("userid"), type = r.get("usertype"), fid = r.get("fid", "");
			if (store.find("forums", "ForumID", fid) == null) return "Fail";
			if (!favourites(store, user, type, c -> c.get("ForumID").getAsString().equals(fid)).isEmpty()) return "1";
			JsonObject fav = new JsonObject();
			fav.addProperty("id", store.nextId("favourites", "id"));
			fav.addProperty("UserId", Integer.parseInt(user));
			fav.addProperty("usertype", Integer.parseInt(type));
			fav.addProperty("ForumID", Integer.parseInt(fid));
			fav.addProperty("Fav_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
			store.table("favourites").add(fav);
			return "success";
		});
		server.on(HANDLER, "20", r -> {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject f : favourites(store, r.get("userid"), r.get("usertype"), c -> true)) {
				JsonObject post = store.find("forums", "ForumID", f.get("ForumID").getAsString());
				JsonObject row = f.deepCopy();
				row.addProperty("ForumTitle", post.get("ForumTitle").getAsString());
				row.addProperty("ForumImage", post.get("ForumImage").getAsString());
				list.add(row);
			}
			return page(list, r.getInt("pageIndex", 1)).toString();
		});
		server.on(HANDLER, "21", r -> store.table("favourites").remove(store.find("favourites", "id", r.get("favid", ""))) ? "success" : "error");
		server.on(HANDLER, "34", r -> String.valueOf(store.where("favourites", f -> f.get("ForumID").getAsString().equals(r.get("ForumID"))).size()));
		server.on(HANDLER, "35", r -> String.valueOf(store.where("forum_replies", c -> c.get("ForumId").getAsString().equals(r.get("ForumID"))).size()));
		server.on(HANDLER + "/", "", r -> {
			String user = r.path.substring(r.path.lastIndexOf('=') + 1);
			return String.valueOf(store.where("favourites", f -> f.get("UserId").getAsString().equals(user)).size());
		});
		server.on("/images/xj_tu_jiaoshi/", "", r -> StubServer.Reply.file("image/png",
				store.file("images/xj_tu_jiaoshi/" + r.path.substring(r.path.lastIndexOf('/') + 1))));
		server.on("/Mobile/show/show_fourm.aspx", "", r -> {
			JsonObject post = store.find("forums", "ForumID", r.get("fid", ""));
			if (post == null) return new StubServer.Reply(404, "text/html; charset=utf-8", new byte[0]);
			return StubServer.Reply.html("<html><body><h3>" + post.get("ForumTitle").getAsString() + "</h3><img src=\"/images/xj_tu_jiaoshi/"
					+ post.get("ForumImage").getAsString() + "\"/>" + post.get("ForumContent").getAsString() + "</body></html>");
		});
	}

	/** The rows of the page (10 a page, counted from 1), or all of them for page 0. */
	private static JsonArray page(List<JsonObject> rows, int page) {
		JsonArray out = new JsonArray();
		for (JsonObject row : page == 0 ? rows : Store.page(rows, page, 10)) out.add(row);
		return out;
	}

	private static List<JsonObject> favourites(Store store, String user, String type, Predicate<JsonObject> test) {
		return store.where("favourites", f -> f.get("UserId").getAsString().equals(user) && f.get("usertype").getAsString().equals(type) && test.test(f));
	}
}
