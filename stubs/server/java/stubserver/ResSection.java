/*
 * Part of the server stand-in: the resources section (com.example.gkw's tabs, lists, detail, articles).
 * ActivityCatetory.ashx action=getrescatetory&key → <Result> Childkey, KeyName, ParentKey, isch (1 has children)
 * from res_categories (keys grow two characters a level); ActivityHander.ashx action=tp|grade|search|catetory|
 * zhenti|prv|yuanchuang|shoufa|hot &p → <PageResult> rows of res_resources, PAGE a page; ActivityResdetailed.ashx
 * rid → <Result>; /ActivityCatetory.aspx?id= the resource's page; ActivityarticleHandler.ashx mod=initarticle
 * (cid, p) → <PageResult>, mod=getdetail (cid, rid, move top|next|previous) → <Result> from res_articles.
 * An unknown key, rid or page gives an empty list; /skin/img/<format>.png the format icons.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

final class ResSection {
	static final int PAGE = 8;

	static void register(StubServer server) {
		Store store = server.store;
		server.on("/app/activity/ActivityCatetory.ashx", "getrescatetory", r -> {
			String key = r.get("key", "");
			StringBuilder xml = new StringBuilder();
			for (JsonObject c : store.where("res_categories", c -> isChild(c, key))) {
				String child = s(c, "Childkey");
				boolean folder = !store.where("res_categories", d -> isChild(d, child)).isEmpty();
				xml.append(element("Result", "Childkey", child, "KeyName", s(c, "KeyName"), "ParentKey", key,
						"isch", folder ? "1" : "0"));
			}
			return results(xml);
		});
		String lists = "/app/activity/ActivityHander.ashx";
		list(server, lists, "tp", r -> c -> s(c, "Res_Type").equals(r.get("t", "")));
		list(server, lists, "grade", r -> c -> s(c, "Grade").equals(r.get("g", "")));
		list(server, lists, "search", r -> c -> s(c, "Res_Title").contains(r.get("key", "")));
		list(server, lists, "catetory", r -> c -> s(c, "Key").startsWith(r.get("key", "")));
		list(server, lists, "zhenti", r -> c -> s(c, "Year").equals(r.get("year", "")));
		list(server, lists, "prv", r -> c -> s(c, "Province").equals(r.get("pv", "")));
		list(server, lists, "yuanchuang", r -> c -> c.has("Original"));
		list(server, lists, "shoufa", r -> c -> c.has("First"));
		list(server, lists, "hot", r -> c -> true);
		server.on("/app/activity/ActivityResdetailed.ashx", "", r -> {
			JsonObject c = store.find("res_resources", "Res_ID", r.get("rid", ""));
			return results(c == null ? "" : element("Result", "Format", s(c, "Res_Format"), "Title", s(c, "Res_Title"),
					"ID", s(c, "Res_ID"), "Dtime", date(c), "Size", s(c, "Res_Size"), "Source", s(c, "Res_Source"),
					"Point", s(c, "Res_Point")));
		});
		server.on("/ActivityCatetory.aspx", "", r -> {
			JsonObject c = store.find("res_resources", "Res_ID", r.get("id", ""));
			if (c == null) return new StubServer.Reply(404, "text/html; charset=utf-8", "<p>资源不存在</p>".getBytes("UTF-8"));
			return StubServer.Reply.html("<html><body><h3>" + esc(s(c, "Res_Title")) + "</h3><p>来源：" + esc(s(c, "Res_Source"))
					+ "　大小：" + s(c, "Res_Size") + "　下载：" + s(c, "Res_Hits") + " 次　上传：" + date(c) + "</p></body></html>");
		});
		String articles = "/app/activity/ActivityarticleHandler.ashx";
		server.on(articles, "initarticle", r -> {
			StringBuilder xml = new StringBuilder();
			for (JsonObject a : Store.page(channel(store, r), r.getInt("p", 1), PAGE)) {
				xml.append(element("PageResult", "articleID", s(a, "articleID"), "title", s(a, "title"), "Content",
						s(a, "Content"), "UpdateTime", s(a, "UpdateTime")));
			}
			return results(xml);
		});
		server.on(articles, "getdetail", r -> {
			List<JsonObject> channel = channel(store, r);
			int at = -1;
			for (int i = 0; i < channel.size(); i++) {
				if (s(channel.get(i), "articleID").equals(r.get("rid", ""))) at = i;
			}
			String move = r.get("move", "top");
			if (at >= 0) at += move.equals("next") ? 1 : move.equals("previous") ? -1 : 0;
			if (at < 0 || at >= channel.size()) return results("");
			JsonObject a = channel.get(at);
			return results(element("Result", "title", s(a, "title"), "UpdateTime", s(a, "UpdateTime"), "Content",
					s(a, "Content"), "articleID", s(a, "articleID")));
		});
		for (String format : new String[] { "doc", "ppt", "pdf", "rar" }) {
			server.on("/skin/img/" + format + ".png", "", r -> StubServer.Reply.file("image/png", store.file("skin_img_" + format + ".png")));
		}
	}

	interface Filter {
		Predicate<JsonObject> of(StubServer.Request request);
	}

	/** A resource list: the rows that pass the filter (by hits for hot), page p. */
	private static void list(StubServer server, String path, String action, Filter filter) {
		server.on(path, action, r -> {
			List<JsonObject> rows = server.store.where("res_resources", filter.of(r));
			if (action.equals("hot")) Collections.sort(rows, (a, b) -> b.get("Res_Hits").getAsInt() - a.get("Res_Hits").getAsInt());
			StringBuilder xml = new StringBuilder();
			for (JsonObject c : Store.page(rows, r.getInt("p", 1), PAGE)) {
				xml.append(element("PageResult", "Res_ID", s(c, "Res_ID"), "Res_Title", s(c, "Res_Title"), "Res_Format",
						s(c, "Res_Format"), "Res_Source", s(c, "Res_Source"), "Res_Type", s(c, "Res_Type"), "Res_Hits",
						s(c, "Res_Hits"), "Res_Up_Time", s(c, "Res_Up_Time"), "Res_Size", s(c, "Res_Size"), "Res_Point",
						s(c, "Res_Point")));
			}
			return results(xml);
		});
	}

	private static List<JsonObject> channel(Store store, StubServer.Request r) {
		return store.where("res_articles", a -> s(a, "cid").equals(r.get("cid", "")));
	}

	private static boolean isChild(JsonObject c, String key) {
		String child = s(c, "Childkey");
		return child.length() == key.length() + 2 && child.startsWith(key);
	}

	/** Res_Up_Time (MM/dd/yyyy HH:mm:ss) as yyyy-MM-dd. */
	private static String date(JsonObject c) {
		String t = s(c, "Res_Up_Time");
		return t.substring(6, 10) + "-" + t.substring(0, 2) + "-" + t.substring(3, 5);
	}

	static String s(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull() ? o.get(field).getAsString() : "";
	}

	static String element(String name, String... fields) {
		StringBuilder xml = new StringBuilder("<" + name + ">");
		for (int i = 0; i < fields.length; i += 2) {
			xml.append('<').append(fields[i]).append('>').append(esc(fields[i + 1])).append("</").append(fields[i]).append('>');
		}
		return xml.append("</").append(name).append('>').toString();
	}

	static StubServer.Reply results(CharSequence rows) {
		return ResUsers.xml("<Results>" + rows + "</Results>");
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
