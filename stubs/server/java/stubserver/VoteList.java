/*
 * Part of the server stand-in: the vote list that Vote_Activity reads (the code names no list
 * handler), shengeHandler.ashx state=f → [{Id, Question, Abstract, Status ("1" single choice,
 * "2" several), Number (the votes its options hold)}] from the table vote_questions; the options
 * are the table vote_options (Id, QuestionId, Contents, Number, Indexs, Username: Vote_d_Activity.Tou).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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
	}
}
