/*
 * Part of the server stand-in: the message cards (校长信箱) on /Mobile/ashx/CardHandler.ashx.
 * Table cards: id, username, title, image (file names joined by ";;", "" for none), date.
 * Table card_replies: id, card_id, reply_id (0 for a reply to the card, else the first-level reply's id),
 * username, username2 (whom it answers), title, date.
 * start=1: every card, newest first ("error" when there is none); start=2 (CardId): one card, else "error";
 * start=3 (CardId): its replies; start=4 (CardId, ReplyId): the replies to that reply;
 * start=5 (multipart username, content, file0..n): a new card, its pictures kept for /img/card/<file>;
 * start=6 (card_id, username, username2, content) and start=7 (also reply_id): a reply → "success", else "error";
 * start=8 (username2): the replies to that user → [{card_id, username1, content, dates}].
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;

final class Cards {
	private static final String PATH = "/Mobile/ashx/CardHandler.ashx";

	static void register(StubServer server) {
		Store store = server.store;
		server.on(PATH, "1", r -> {
			JsonArray cards = store.table("cards");
			if (cards.size() == 0) return "error";
			JsonArray newest = new JsonArray();
			for (int i = cards.size() - 1; i >= 0; i--) newest.add(cards.get(i));
			return newest.toString();
		});
		server.on(PATH, "2", r -> {
			JsonObject card = store.find("cards", "id", r.get("CardId", ""));
			return card == null ? "error" : card.toString();
		});
		server.on(PATH, "3", r -> replies(store, r.get("CardId", ""), "0"));
		server.on(PATH, "4", r -> replies(store, r.get("CardId", ""), r.get("ReplyId", "")));
		server.on(PATH, "5", r -> {
			String user = r.get("username", ""), content = r.get("content", "");
			if (user.isEmpty() || content.isEmpty() && r.files.isEmpty()) return "error";
			int id = store.nextId("cards", "id");
			StringBuilder image = new StringBuilder();
			for (Map.Entry<String, byte[]> file : r.files.entrySet()) {
				String name = "card" + id + "_" + file.getKey() + ".jpg";
				store.putFile("img/card/" + name, file.getValue());
				image.append(image.length() == 0 ? "" : ";;").append(name);
			}
			JsonObject card = new JsonObject();
			card.addProperty("id", id);
			card.addProperty("username", user);
			card.addProperty("title", content);
			card.addProperty("image", image.toString());
			card.addProperty("date", now());
			store.table("cards").add(card);
			return "success";
		});
		server.on(PATH, "6", r -> reply(store, r, "0"));
		server.on(PATH, "7", r -> {
			JsonObject first = store.find("card_replies", "id", r.get("reply_id", ""));
			if (first == null || !first.get("card_id").getAsString().equals(r.get("card_id"))) return "error";
			return reply(store, r, r.get("reply_id"));
		});
		server.on(PATH, "8", r -> {
			JsonArray mine = new JsonArray();
			List<JsonObject> replies = store.where("card_replies", c -> c.get("username2").getAsString().equals(r.get("username2")));
			for (int i = replies.size() - 1; i >= 0; i--) {
				JsonObject reply = new JsonObject();
				reply.add("card_id", replies.get(i).get("card_id"));
				reply.add("username1", replies.get(i).get("username"));
				reply.add("content", replies.get(i).get("title"));
				reply.add("dates", replies.get(i).get("date"));
				mine.add(reply);
			}
			return mine.toString();
		});
		server.on("/img/card/", "", r -> StubServer.Reply.file("image/jpeg",
				store.file("img/card/" + r.path.substring(r.path.lastIndexOf('/') + 1))));
	}

	private static String replies(Store store, String card, String replyTo) {
		JsonArray list = new JsonArray();
		for (JsonObject reply : store.where("card_replies", c -> c.get("card_id").getAsString().equals(card)
				&& c.get("reply_id").getAsString().equals(replyTo))) list.add(reply);
		return list.toString();
	}

	private static String reply(Store store, StubServer.Request r, String replyTo) {
		String content = r.get("content", "");
		if (store.find("cards", "id", r.get("card_id", "")) == null || content.isEmpty()) return "error";
		JsonObject reply = new JsonObject();
		reply.addProperty("id", store.nextId("card_replies", "id"));
		reply.addProperty("card_id", r.getInt("card_id", 0));
		reply.addProperty("reply_id", Integer.parseInt(replyTo));
		reply.addProperty("username", r.get("username", ""));
		reply.addProperty("username2", r.get("username2", ""));
		reply.addProperty("title", content);
		reply.addProperty("date", now());
		store.table("card_replies").add(reply);
		return "success";
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}
}
