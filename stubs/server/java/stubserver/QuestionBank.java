/*
 * Part of the server stand-in: the question bank (RessActivity's pages, TikuListActivity, TikuSearchListActivity,
 * PaperDetailActivity), /app/activity/ActivityTKHander.ashx by mod. A filter value "0" (or none) matches any.
 * initpaper (subjectid, quesaqid 1 真题, quesyearid; pagesize, pageindex) → <papers> ID, Title, Prv, dTime of tk_papers;
 * initclass (class_bh) → <node id isFolder caption/>, its children in tk_knowledge (ids grow two characters a level);
 * getquesType (subid) → <questypes> ID, TypeName of tk_types; search (sub, tp type, lei category, g grade, y year; p)
 * → <ques> ID, Title, Type, kno, dTime of tk_questions, SEARCH a page; filter (sub, typeids, nums, leve) → <types>
 * typeID, jihuaNum (asked), shijiNum (found), quesids (those nearest leve in difficulty), Degree (their mean);
 * getdetail (ac group: paper rid, knowledge: point rid, from question p by move next|previous, else the first;
 * one: question rid) → <ques> title, paperID (the question's id), Paper_Memo, QuesAnswer, Paper_UpdateTime,
 * Knowledge, leve, typeName. Nothing found gives an empty list.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import static stubserver.ResSection.element;
import static stubserver.ResSection.esc;
import static stubserver.ResSection.results;
import static stubserver.ResSection.s;

final class QuestionBank {
	static final int SEARCH = 10;

	static void register(StubServer server) {
		Store store = server.store;
		String path = "/app/activity/ActivityTKHander.ashx";
		server.on(path, "initpaper", r -> {
			StringBuilder xml = new StringBuilder();
			for (JsonObject p : Store.page(store.where("tk_papers", p -> is(r, "subjectid", p, "Sub") && is(r, "quesaqid", p, "Aq")
					&& is(r, "quesyearid", p, "Year")), r.getInt("pageindex", 1), r.getInt("pagesize", 15))) {
				xml.append(element("papers", "ID", s(p, "ID"), "Title", s(p, "Title"), "Prv", s(p, "Prv"), "dTime", s(p, "dTime")));
			}
			return results(xml);
		});
		server.on(path, "initclass", r -> {
			StringBuilder xml = new StringBuilder();
			for (JsonObject n : store.where("tk_knowledge", n -> isChild(n, r.get("class_bh", "")))) {
				String id = s(n, "id");
				xml.append("<node id=\"" + id + "\" isFolder=\"" + (store.where("tk_knowledge", c -> isChild(c, id)).isEmpty() ? 0 : 1)
						+ "\" caption=\"" + esc(s(n, "caption")) + "\"/>");
			}
			return results(xml);
		});
		server.on(path, "getquesType", r -> {
			StringBuilder xml = new StringBuilder();
			for (JsonObject t : store.where("tk_types", t -> s(t, "Sub").equals(r.get("subid", "")))) {
				xml.append(element("questypes", "ID", s(t, "ID"), "TypeName", s(t, "TypeName")));
			}
			return results(xml);
		});
		server.on(path, "search", r -> {
			StringBuilder xml = new StringBuilder();
			for (JsonObject q : Store.page(store.where("tk_questions", q -> is(r, "sub", q, "Sub") && is(r, "tp", q, "Type") && is(r, "lei", q, "Lei")
					&& is(r, "g", q, "Grade") && is(r, "y", q, "Year")), r.getInt("p", 1), SEARCH)) {
				xml.append(element("ques", "ID", s(q, "ID"), "Title", s(q, "Title"), "Type", typeName(store, q), "kno", knowledge(store, q),
						"dTime", s(q, "dTime")));
			}
			return results(xml);
		});
		server.on(path, "filter", r -> {
			String[] types = r.get("typeids", "").split(","), nums = r.get("nums", "").split(",");
			int leve = r.getInt("leve", 3);
			StringBuilder xml = new StringBuilder();
			for (int i = 0; i < types.length; i++) {
				String type = types[i];
				List<JsonObject> found = store.where("tk_questions", q -> s(q, "Sub").equals(r.get("sub", "")) && s(q, "Type").equals(type));
				found.sort(Comparator.comparingInt(q -> Math.abs(q.get("Leve").getAsInt() - leve)));
				found = found.subList(0, Math.min(found.size(), Integer.parseInt(nums[i])));
				StringBuilder ids = new StringBuilder();
				double sum = 0;
				for (JsonObject q : found) {
					ids.append(ids.length() > 0 ? "," : "").append(s(q, "ID"));
					sum += q.get("Leve").getAsInt();
				}
				xml.append(element("types", "typeID", type, "jihuaNum", nums[i], "shijiNum", String.valueOf(found.size()), "quesids", ids.toString(),
						"Degree", String.format(Locale.ROOT, "%.1f", found.isEmpty() ? 0 : sum / found.size())));
			}
			return results(xml);
		});
		server.on(path, "getdetail", r -> {
			String ac = r.get("ac", ""), rid = r.get("rid", ""), move = r.get("move", "top");
			List<JsonObject> list = store.where("tk_questions", q -> s(q, ac.equals("one") ? "ID" : ac.equals("group") ? "Paper" : "Kno").equals(rid));
			int at = 0;
			if (!ac.equals("one") && (move.equals("next") || move.equals("previous"))) {
				at = -1;
				for (int i = 0; i < list.size(); i++) {
					if (s(list.get(i), "ID").equals(r.get("p", ""))) at = i + (move.equals("next") ? 1 : -1);
				}
			}
			if (at < 0 || at >= list.size()) return results("");
			JsonObject q = list.get(at);
			return results(element("ques", "title", s(q, "Title"), "paperID", s(q, "ID"), "Paper_Memo", s(q, "Memo"), "QuesAnswer",
					s(q, "Answer"), "Paper_UpdateTime", s(q, "dTime"), "Knowledge", knowledge(store, q), "leve", s(q, "Leve"),
					"typeName", typeName(store, q)));
		});
	}

	private static boolean is(StubServer.Request r, String param, JsonObject o, String field) {
		String value = r.get(param, "0");
		return value.equals("0") || value.isEmpty() || s(o, field).equals(value);
	}

	private static boolean isChild(JsonObject n, String key) {
		String id = s(n, "id");
		return id.length() == key.length() + 2 && id.startsWith(key);
	}

	private static String typeName(Store store, JsonObject q) {
		return s(store.find("tk_types", "ID", s(q, "Type")), "TypeName");
	}

	private static String knowledge(Store store, JsonObject q) {
		return s(store.find("tk_knowledge", "id", s(q, "Kno")), "caption");
	}
}
