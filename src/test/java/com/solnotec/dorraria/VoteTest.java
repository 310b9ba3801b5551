/*
 * Drives the vote screens reached through the card opened as "g_toupiao". The helper open waits
 * for a question to appear in Vote_Activity, clicks it and returns the Vote_d_Activity that
 * follows; shown then waits until its list holds three rows. Each test clicks options, waits for a
 * toast or for the screen to finish, and reads the vote_options and vote_records tables of
 * server.store to check what was counted. The last test destroys each screen right after
 * submitting and checks that both votes still arrive.
 */
package com.solnotec.dorraria;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.dorraria.activity.Vote_Activity;
import com.dorraria.activity.Vote_d_Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VoteTest extends AppHost {
	private static Vote_d_Activity open(String question) {
		Vote_Activity votes = (Vote_Activity) CardTest.open("g_toupiao");
		waitFor(() -> find(votes, question) != null);
		click(votes, question);
		return shown((Vote_d_Activity) next(votes));
	}

	private static Vote_d_Activity shown(Vote_d_Activity vote) {
		// Waiting for exactly three rows ties every use of these helpers to questions whose list
		// shows three options.
		waitFor(() -> ((ListView) find(vote, "list_tou")).getChildCount() == 3);
		return vote;
	}

	private int number(int option) {
		// Reads the Number column of the vote_options row whose Id is the given option, so
		// number(3) is the count stored for option 3.
		return server.store.find("vote_options", "Id", String.valueOf(option)).get("Number").getAsInt();
	}

	@Test
	public void singleChoiceCountsOneVoteAndRefusesASecond() {
		Vote_d_Activity vote = open("本学期的运动会安排在哪个月？");
		click(vote, "五月");
		// A vote that goes through finishes the screen, so the test opens the next one to see the
		// new total.
		waitFor(vote::isFinishing);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		Vote_d_Activity again = shown((Vote_d_Activity) next(vote));
		assertTrue(texts(again).contains("9人"));
		click(again, "十月");
		waitFor(() -> "对不起，您已经参与过本次投票".equals(ShadowToast.getTextOfLatestToast()));
		// The refused second click left option 3 at 5 and added no record, so the table still
		// holds only the first vote.
		assertEquals(5, number(3));
		assertEquals(1, server.store.table("vote_records").size());
	}

	@Test
	public void severalChoicesVoteTheTickedOptionsButNotAnUntickedOneAndShare() {
		Vote_d_Activity vote = open("你希望图书馆增加哪些服务？");
		click(vote, "vote_fenxiang");
		Intent share = shadowOf(vote).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("你希望图书馆增加哪些服务？"));
		click(vote, "vote_duo_btn");
		// Submitting with no box ticked gives the failure toast and keeps the screen open.
		waitFor(() -> "投票失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(vote.isFinishing());
		ListView options = (ListView) find(vote, "list_tou");
		// Rows 0, 1 and 2 are ticked and row 1 is then unticked, which leaves the first and third
		// options chosen.
		for (int row : new int[] { 0, 1, 2, 1 }) options.getChildAt(row).findViewById(R.id.vote_duo_check).performClick();
		// the ticked first row reused for the unticked second option, and back
		View first = options.getChildAt(0);
		options.getAdapter().getView(1, first, options);
		assertFalse(((CheckBox) first.findViewById(R.id.vote_duo_check)).isChecked());
		options.getAdapter().getView(0, first, options);
		assertTrue(((CheckBox) first.findViewById(R.id.vote_duo_check)).isChecked());
		click(vote, "vote_duo_btn");
		waitFor(vote::isFinishing);
		assertEquals(10, number(4));
		assertEquals(7, number(5));
		assertEquals(5, number(6));
		Vote_d_Activity again = shown((Vote_d_Activity) next(vote));
		assertTrue(texts(again).contains("10人"));
		click(again, "vote_duo_btn");
		waitFor(() -> "对不起，您已经参与过本次投票".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void leavingWhileTheVoteIsSavedKeepsIt() {
		Vote_Activity votes = (Vote_Activity) CardTest.open("g_toupiao");
		waitFor(() -> find(votes, "你希望图书馆增加哪些服务？") != null);
		for (String question : new String[] { "本学期的运动会安排在哪个月？", "你希望图书馆增加哪些服务？" }) {
			click(votes, question);
			// The screen is built from the started intent by hand, so its controller can pause,
			// stop and destroy it straight after the vote is sent.
			ActivityController<Vote_d_Activity> screen = Robolectric.buildActivity(Vote_d_Activity.class, shadowOf(votes).getNextStartedActivity()).setup();
			Vote_d_Activity vote = shown(screen.get());
			// The single-choice question votes with one click on an option; the other one needs a
			// ticked box and the button.
			if (question.startsWith("本")) {
				click(vote, "五月");
			} else {
				((ListView) find(vote, "list_tou")).getChildAt(0).findViewById(R.id.vote_duo_check).performClick();
				click(vote, "vote_duo_btn");
			}
			screen.pause().stop().destroy();
		}
		// Both counts must reach the store even though the screens that sent them are already
		// destroyed.
		waitFor(() -> number(3) == 5 && number(4) == 10);
		settle(500);
	}
}
