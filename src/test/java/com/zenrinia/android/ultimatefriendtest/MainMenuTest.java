/*
 * Tests the main menu and its exits. gamesInTheirSections makes three games through cloud
 * functions, then checks that each sits under the right section title and that each row opens the
 * right screen. refusedQueriesLeaveTheMenuAndPickerWithTheirError ends the session on the server
 * and expects the error toast on both the menu and the friend picker.
 * logOutReturnsToTheLoginScreen follows the settings result back to the menu. createGame is the
 * shared helper that makes a game between two user ids over a fixed pool of four friends.
 */
package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseSession;
import com.parse.ParseUser;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/** The main menu lists my games in their sections; log out. */
public class MainMenuTest extends AppTestSupport {

	/**
	 * Returns the new game's object id from the map createGame answers with; userId is the player
	 * who starts and challengerId the opponent.
	 */
	private static String createGame(String userId, String challengerId) throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("fbUserIds", Arrays.asList("100003", "100004", "100005", "100006"));
		params.put("userId", userId);
		params.put("challengerId", challengerId);
		HashMap<String, Object> result = ParseCloud.callFunction("createGame", params);
		return ((ParseObject) result.get("game")).getObjectId();
	}

	@Test
	public void gamesInTheirSections() throws Exception {
		signIn("100002");
		String bob = ParseUser.getCurrentUser().getObjectId();
		ParseUser.logOut();
		signIn("100001");
		String alice = ParseUser.getCurrentUser().getObjectId();
		String mine = createGame(alice, bob);
		String theirs = createGame(bob, alice);
		// mine and over are started by Alice and theirs by Bob; over is then resigned and its
		// lastUpdated moved back.
		String over = createGame(alice, bob);
		HashMap<String, Object> resign = new HashMap<String, Object>();
		resign.put("gameId", over);
		resign.put("isResign", true);
		ParseCloud.callFunction("resignGame", resign);
		ParseObject ended = ParseObject.createWithoutData("Game", over);
		// 240 days back is 240 × 24 × 3600 × 1000 = 20,736,000,000 ms, which is beyond int range
		// and needs the long literal; the row shows it as 8 months.
		ended.put("lastUpdated", new Date(System.currentTimeMillis() - 240L * 24 * 3600 * 1000));
		ended.save();

		ActivityMain3 menu = start(ActivityMain3.class);
		final ListView list = (ListView) menu.findViewById(R.id.menu_listview);
		// The list fills asynchronously, so the test waits for more than one row.
		waitFor(() -> list.getAdapter().getCount() > 1);
		ListAdapter rows = list.getAdapter();
		List<String> ids = new ArrayList<String>();
		// Rows after the header views are ParseObjects; the section titles are rows whose objectId
		// is yourTurnTitle, theirTurnTitle or gameOverTitle.
		for (int i = list.getHeaderViewsCount(); i < rows.getCount(); i++) ids.add(((ParseObject) rows.getItem(i)).getObjectId());
		// The expected order is: your-turn title, Alice's own game, their-turn title, Bob's game,
		// game-over title, resigned game.
		int yourTurn = ids.indexOf("yourTurnTitle"), theirTurn = ids.indexOf("theirTurnTitle"), gameOver = ids.indexOf("gameOverTitle");
		assertTrue(yourTurn < ids.indexOf(mine) && ids.indexOf(mine) < theirTurn);
		assertTrue(theirTurn < ids.indexOf(theirs) && ids.indexOf(theirs) < gameOver);
		assertTrue(gameOver < ids.indexOf(over));
		View overRow = rows.getView(list.getHeaderViewsCount() + ids.indexOf(over), null, list);
		assertEquals("Last Played: 8 months ago", ((TextView) overRow.findViewById(R.id.lastplay)).getText().toString());

		// Each row names the opponent; a "Your Turn" row opens the confirmation screen, the others
		// the result screen.
		int minePosition = list.getHeaderViewsCount() + ids.indexOf(mine);
		// Adapter positions count the header views, so the header count is added back before
		// building the row.
		View row = rows.getView(minePosition, null, list);
		assertEquals("Bob Lim", ((TextView) row.findViewById(R.id.t_user_name)).getText().toString());
		row.findViewById(R.id.t_row).performClick();
		assertEquals(ActivityGameConfirmation.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		rows.getView(list.getHeaderViewsCount() + ids.indexOf(theirs), null, list).findViewById(R.id.t_row).performClick();
		assertEquals(ActivityGameResult.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(shadows = {GameFlowTest.RealTabHost.class, GameFlowTest.RealTabSpec.class})
	public void refusedQueriesLeaveTheMenuAndPickerWithTheirError() throws Exception {
		ActivityMain3 signedIn = signIn("100001");
		signedIn.findViewById(R.id.btnStart).performClick();
		next(signedIn); // the picker keeps the friend list for an hour
		// Waits for the picker's loading dialog to close before the session is removed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The session ends on the server, as when signed out elsewhere: queries are refused.
		ParseQuery.getQuery(ParseSession.class).whereEqualTo("sessionToken", ParseUser.getCurrentUser().getSessionToken()).getFirst().delete();
		// Reset so that the toast checked next is the one this menu raises.
		ShadowToast.reset();
		ActivityMain3 menu = start(ActivityMain3.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("invalid session token"));
		// The game query is refused, so no game reaches the your-turn list.
		assertTrue(menu.yourTurn.isEmpty());

		ShadowToast.reset();
		start(ActivitySelectFriend2.class);
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().toLowerCase().contains("invalid session token"));
		// The picker also closes its loading dialog when the query fails.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logOutReturnsToTheLoginScreen() {
		ActivityMain3 menu = signIn("100001");
		menu.findViewById(R.id.btn_setting).performClick();
		// Peeked and not taken, so next can still open the settings screen; the intent is reused
		// below to hand the result back.
		Intent settingsIntent = shadowOf(menu).peekNextStartedActivity();
		ActivitySettings settings = next(menu);
		settings.findViewById(R.id.btn_logout).performClick();
		// Logging out signs the user out at once and sets result code 21.
		assertEquals(21, shadowOf(settings).getResultCode());
		assertEquals(null, ParseUser.getCurrentUser());

		// Code 21 back at the menu makes it finish and open the login screen.
		shadowOf(menu).receiveResult(settingsIntent, 21, null);
		assertTrue(menu.isFinishing());
		assertTrue(next(menu) instanceof ActivityGetStarted);
	}
}
