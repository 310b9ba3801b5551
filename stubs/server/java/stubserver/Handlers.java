/* Part of the server stand-in: registers every handler group with the server. */
package stubserver;

final class Handlers {
	static void register(StubServer server) {
		ChatApi.register(server);
		ResUsers.register(server);
		ResSection.register(server);
		QuestionBank.register(server);
		Downloads.register(server);
		VoteList.register(server);
		Cards.register(server);
		Accounts.register(server);
		Community.register(server);
		AdminCentre.register(server);
		Services.register(server);
	}
}
