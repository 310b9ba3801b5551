/*
 * Part of the server stand-in: the administration centre, download statistics and teacher ratings.
 * UserHandler.ashx: xytid=28 (userParentId, UserGrade, teachertype; "1" for any) the count of staff under the account;
 * xytid=2 (userParentId) and xytid=26 (also UserGrade, teachertype) those staff, else "0"; xytid=37 the staff (a list);
 * xytid=22 (userid, parentid, UserGrade, teachertype, UserReName) binds a user as a sub-account;
 * xytid=5 (UserID, teachertype, UserGrade) moves one, xytid=6 (UserID) deletes one ("Success"/"Error");
 * xytid=24 join requests (table join_requests): action=1 files one (UserId, ParentId, UserName, ApplyContent;
 * "error" for an unknown school or while the user's last one waits),
 * action=3 (parentid) lists the pending ones (ExampleStatus "0"), action=2 (ChildApplyId, status 1/2) answers one;
 * xytid=17 (schoolid, pageIndex) the school's ratings (table ratings), ten a page, newest first;
 * shengeHandler.ashx state=b (UserID): the rated teacher's name and photo, else "0".
 * RSVSHandler.ashx (table downloads: SchoolId, xueke 1-9, Data; a seed record's Ago months before this one and its
 * Data "dd HH:mm:ss" within that month): xytid=13 (uid, year, month) per-subject counts in the client's fixed order,
 * xytid=12 (UserId, xueke (0 all), year, month, page) the records, ten a page; "没有结果" when there are none.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;

final class AdminCentre {
	/** Subject codes (xueke: 1 语文 2 数学 3 历史 4 生物 5 英语 6 地理 7 政治 8 化学 9 物理) in the order the charts read them. */
	private static final int[] ORDER = { 1, 2, 5, 9, 8, 4, 6, 3, 7 };
	private static final String[] NAMES = { "", "语文", "数学", "历史", "生物", "英语", "地理", "政治", "化学", "物理" };

	static void register(StubServer server) {
		Store store = server.store;
		String user = "/Mobile/ashx/UserHandler.ashx";
		server.on(user, "28", r -> String.valueOf(staff(store, r).size()));
		server.on(user, "2", r -> list(staff(store, r), "0"));
		server.on(user, "26", r -> list(staff(store, r), "0"));
		server.on(user, "37", r -> list(staff(store, r), "[]"));
		server.on(user, "22", r -> {
			JsonObject u = store.find("users", "UserID", r.get("userid", ""));
			if (u == null) return "error";
			u.addProperty("User_ParentId", r.getInt("parentid", 0));
			u.addProperty("UserLevel", 1);
			u.addProperty("UserGrade", r.get("UserGrade", ""));
			u.addProperty("teachertype", r.get("teachertype", ""));
			u.addProperty("UserReName", r.get("UserReName", ""));
			return "success";
		});
		server.on(user, "5", r -> {
			JsonObject u = store.find("users", "UserID", r.get("UserID", ""));
			if (u == null) return "Error";
			u.addProperty("teachertype", r.get("teachertype", ""));
			u.addProperty("UserGrade", r.get("UserGrade", ""));
			return "Success";
		});
		server.on(user, "6", r -> store.table("users").remove(store.find("users", "UserID", r.get("UserID", ""))) ? "Success" : "Error");
		server.on(user, "24", r -> {
			String action = r.get("action", "");
			if (action.equals("1")) {
				String applicant = r.get("UserId", "");
				if (store.find("users", "UserID", r.get("ParentId", "")) == null
						|| !store.where("join_requests", q -> q.get("UserId").getAsString().equals(applicant)
								&& q.get("ExampleStatus").getAsString().equals("0")).isEmpty()) return "error";
				JsonObject apply = new JsonObject();
				apply.addProperty("ChildApplyId", store.nextId("join_requests", "ChildApplyId"));
				apply.addProperty("UserId", r.getInt("UserId", 0));
				apply.addProperty("ParentId", r.getInt("ParentId", 0));
				apply.addProperty("UserName", r.get("UserName", ""));
				apply.addProperty("ApplyContent", r.get("ApplyContent", ""));
				apply.addProperty("ApplyDate", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
				apply.addProperty("ExampleStatus", "0");
				store.table("join_requests").add(apply);
				return "success";
			}
			if (action.equals("3")) {
				String parent = r.get("parentid", "");
				return list(store.where("join_requests", a -> a.get("ParentId").getAsString().equals(parent)
						&& a.get("ExampleStatus").getAsString().equals("0")), "[]");
			}
			JsonObject apply = store.find("join_requests", "ChildApplyId", r.get("ChildApplyId", ""));
			if (apply == null || !apply.get("ExampleStatus").getAsString().equals("0")) return "error";
			apply.addProperty("ExampleStatus", r.get("status", ""));
			return "success";
		});
		server.on(user, "17", r -> {
			String school = r.get("schoolid", "");
			List<JsonObject> ratings = store.where("ratings", f -> f.get("SchoolId").getAsString().equals(school));
			ratings.sort(Comparator.comparing((JsonObject f) -> f.get("FeedBackDate").getAsString()).reversed());
			return list(Store.page(ratings, r.getInt("pageIndex", 1), 10), "[]");
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "b", r -> {
			JsonObject u = store.find("users", "UserID", r.get("UserID", ""));
			if (u == null) return "0";
			JsonObject teacher = new JsonObject();
			for (String field : new String[] { "UserID", "UserName", "UserReName", "UserPhoto", "UserSign" }) teacher.add(field, u.get(field));
			return teacher.toString();
		});
		String stats = "/Mobile/ashx/RSVSHandler.ashx";
		server.on(stats, "13", r -> {
			List<JsonObject> month = downloads(store, r.get("uid", ""), 0, r);
			if (month.isEmpty()) return "没有结果";
			JsonArray counts = new JsonArray();
			for (int code : ORDER) {
				int n = 0;
				for (JsonObject d : month) if (d.get("xueke").getAsInt() == code) n++;
				JsonObject count = new JsonObject();
				count.addProperty("Subject", NAMES[code]);
				count.addProperty("Downloads", n);
				count.addProperty("AllDownloads", month.size());
				count.addProperty("DownloadRatio", n * 100 / month.size() + "%");
				counts.add(count);
			}
			return counts.toString();
		});
		server.on(stats, "12", r -> list(Store.page(downloads(store, r.get("UserId", ""), r.getInt("xueke", 0), r), r.getInt("page", 1), 10), "没有结果"));
	}

	/** The staff records under the account userParentId, of the grade and subject asked for (teachertype "1": any). */
	private static List<JsonObject> staff(Store store, StubServer.Request r) {
		String parent = r.get("userParentId", ""), grade = r.get("UserGrade", ""), subject = r.get("teachertype", "");
		return store.where("users", u -> u.has("UserID") && u.get("User_ParentId").getAsString().equals(parent)
				&& (grade.isEmpty() || grade.equals(u.get("UserGrade").getAsString()))
				&& (subject.isEmpty() || subject.equals("1") || subject.equals(u.get("teachertype").getAsString())));
	}

	/** A school's downloads in the month asked for (year, month), of one subject or (0) all, newest first. */
	private static List<JsonObject> downloads(Store store, String school, int subject, StubServer.Request r) {
		LocalDate first = LocalDate.now().withDayOfMonth(1);
		for (JsonElement e : store.table("downloads")) {
			JsonObject d = e.getAsJsonObject();
			if (d.has("Ago")) d.addProperty("Data", first.minusMonths(d.remove("Ago").getAsInt()).toString().substring(0, 8) + d.get("Data").getAsString());
		}
		String month = String.format("%04d-%02d-", r.getInt("year", 0), r.getInt("month", 0));
		List<JsonObject> found = store.where("downloads", d -> d.get("SchoolId").getAsString().equals(school)
				&& d.get("Data").getAsString().startsWith(month) && (subject == 0 || d.get("xueke").getAsInt() == subject));
		found.sort(Comparator.comparing((JsonObject d) -> d.get("Data").getAsString()).reversed());
		return found;
	}

	private static String list(List<JsonObject> records, String none) {
		if (records.isEmpty()) return none;
		JsonArray array = new JsonArray();
		for (JsonObject record : records) array.add(record);
		return array.toString();
	}
}
