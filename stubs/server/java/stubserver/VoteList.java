/*
 * Part of the server stand-in: the vote list that Vote_Activity reads (the code names no list
 * handler), shengeHandler.ashx state=f → [{Id, Question, Abstract, Status ("1" single choice,
 * "2" several), Number (the votes its options hold)}] from the table vote_questions; the options
 * are the table vote_options (Id, QuestionId, Contents, Number, Indexs, Username: Vote_d_Activity.Tou).
 * state=g (Questionid): the question's options; state=l (QuestionId, Username): "Fail" when the user
 * voted on it already (table vote_records: QuestionId, OptionId, Username), else "success";
 * state=m (QuestionId, Username, Id): one vote for the option → "Success", "Fail" when the user voted
 * for that option already or, on a single-choice question, for any of its options.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class VoteList {
	static void register(StubServer server) {
		Store store = server.store;
		server.on("/Mobile/ashx/shengeHandler.ashx", "f", r -> {
			JsonArray list = new JsonArray();
			for (JsonElement e : store.table("vote_questions")) {
				JsonObject vote = e.getAsJsonObject().deepCopy();
				int number = 0;
				for (JsonObject option : store.where("vote_options", o -> o.get("QuestionId").getAsInt() == vote.get("Id").getAsInt())) {
					number += option.get("Number").getAsInt();
				}
				vote.addProperty("Number", number);
				list.add(vote);
			}
			return list.toString();
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "g", r -> {
			JsonArray options = new JsonArray();
			for (JsonObject option : store.where("vote_options", o -> o.get("QuestionId").getAsString().equals(r.get("QuestionId")))) options.add(option);
			return options.toString();
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "l", r -> {
			if (store.find("vote_questions", "Id", r.get("QuestionId", "")) == null) return "error";
			return voted(store, r, null).isEmpty() ? "success" : "Fail";
		});
		server.on("/Mobile/ashx/shengeHandler.ashx", "m", r -> {
			JsonObject question = store.find("vote_questions", "Id", r.get("QuestionId", ""));
			JsonObject option = store.find("vote_options", "Id", r.get("Id", ""));
			if (question == null || option == null || !option.get("QuestionId").getAsString().equals(r.get("QuestionId"))
					|| r.get("Username", "").isEmpty()) return "error";
			if (!voted(store, r, question.get("Status").getAsString().equals("1") ? null : r.get("Id")).isEmpty()) return "Fail";
			option.addProperty("Number", option.get("Number").getAsInt() + 1);
			JsonObject record = new JsonObject();
			record.addProperty("QuestionId", question.get("Id").getAsInt());
			record.addProperty("OptionId", option.get("Id").getAsInt());
			record.addProperty("Username", r.get("Username"));
			store.table("vote_records").add(record);
			return "Success";
		});
	}

	/** The user's votes on the question (on the given option only, unless null). */
	private static List<JsonObject> voted(Store store, StubServer.Request r, String option) {
		return store.where("vote_records", v -> v.get("QuestionId").getAsString().equals(r.get("QuestionId"))
				&& v.get("Username").getAsString().equals(r.get("Username"))
				&& (option == null || v.get("OptionId").getAsString().equals(option)));
	}
}
