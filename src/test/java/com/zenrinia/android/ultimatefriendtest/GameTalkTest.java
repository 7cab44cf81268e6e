/*
 * Robolectric tests of the chat, share and push paths around one game, all seen from Alice's side.
 * bobsGame builds the game through Parse cloud functions as Bob: it plays his rounds, nudges, and
 * sends one message, then signs Alice in. resultScreen opens the result screen with the bundle the
 * main menu would build, and each test drives on from there. alert and tap wait for and answer
 * dialogs, and StoreSettingsTest uses them too. tapNotification replays a stored push through the
 * app's receiver and returns what its notification opens. bobsGame must run first in each test,
 * because it sets the alice and bob ids the assertions compare against.
 */
package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zenrinia.android.ultimatefriendtest.datastructure.FbFriendPoolParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.util.UIUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** Chat, share and push, on a game Bob started against Alice. */
public class GameTalkTest extends AppTestSupport {
	/**
	 * Facebook ids of the four friends the game asks about; the two players sign in as 100001 and
	 * 100002, outside this pool.
	 */
	private static final List<String> POOL = Arrays.asList("100003", "100004", "100005", "100006");
	/**
	 * Parse object ids of the two players, set by bobsGame and null until it runs.
	 */
	private String alice, bob;

	/**
	 * Bob's game against Alice: Bob plays all his rounds (the turn passes to her: completeRound),
	 * nudges her and writes "Hi Alice"; then Alice signs in.
	 */
	private ParseObject bobsGame() throws ParseException {
		// Signs the first user in only to learn the object id, then signs out so that the game is
		// created from the second user's session.
		signIn("100001");
		alice = ParseUser.getCurrentUser().getObjectId();
		ParseUser.logOut();
		signIn("100002");
		bob = ParseUser.getCurrentUser().getObjectId();
		// createGame answers with a map whose game entry is the saved Game; userId is the player
		// who starts and challengerId the opponent.
		Map<String, Object> game = ParseCloud.callFunction("createGame", params("fbUserIds", POOL, "userId", bob, "challengerId", alice));
		ParseObject g = (ParseObject) game.get("game");
		// One GameRound for each round up to the game's maxRounds, so Bob finishes his turn;
		// wasCorrect alternates and is true for rounds 0, 2, 4 and so on.
		for (int i = 0; i < g.getInt("maxRounds"); i++) {
			ParseObject round = new ParseObject("GameRound");
			round.put("gameId", g.getObjectId());
			// The round names its game and its user twice, once as a plain id and once as a
			// pointer.
			round.put("game", ParseObject.createWithoutData("Game", g.getObjectId()));
			round.put("user", ParseObject.createWithoutData("_User", bob));
			round.put("userId", bob);
			round.put("roundNumber", i);
			round.put("wasCorrect", i % 2 == 0);
			round.save();
		}
		// The nudge and message pushes that tapNotification later reads back by type come from
		// these two calls.
		ParseCloud.callFunction("nudgePlayer", params("gameId", g.getObjectId(), "receiverUserId", alice, "type", "nudge"));
		ParseCloud.callFunction("composeMessage", params("senderName", "Bob Lim", "receiverUserId", alice, "gameId", g.getObjectId(),
				"message", Arrays.asList(params("message", "Hi Alice", "userId", bob, "time", "2024-01-01T10:00:00-000Z"))));
		// Ends signed in as Alice so every test views the game from the challenger's side.
		ParseUser.logOut();
		signIn("100001");
		return g;
	}

	/** The result screen as the main menu opens it (MainMenuAdapter2's "gameResult" bundle). */
	private ActivityGameResult resultScreen(ParseObject g) {
		// Rebuilds the main menu's bundle from the parsed game: both players' ids, names and
		// Facebook ids, whose turn it is, and the friend pool split into two parallel lists that
		// pair an id and a name at the same index.
		GameParcel game = UIUtils.getGame(g);
		Bundle b = new Bundle();
		b.putString("userId", game.user.objectId);
		b.putString("challengerId", game.challenger.objectId);
		b.putString("gameId", game.objectId);
		b.putString("userTurnId", game.userTurn.objectId);
		b.putString("userName", game.user.name);
		b.putString("challengerName", game.challenger.name);
		b.putString("fbUserId", game.user.fbId);
		b.putString("fbChallengerID", game.challenger.fbId);
		ArrayList<String> ids = new ArrayList<String>(), names = new ArrayList<String>();
		for (FbFriendPoolParcel friend : game.fbFriendPool) {
			ids.add(friend.id);
			names.add(friend.name);
		}
		b.putStringArrayList("mMutualFriendIds", ids);
		b.putStringArrayList("mMutualFriendName", names);
		return start(ActivityGameResult.class, new Intent().putExtra("gameResult", b));
	}

	/** Waits for an alert dialog whose title or message is text. */
	static AlertDialog alert(final String text) {
		// Polls until the latest alert is showing and either its title or its message equals text;
		// String.valueOf turns a missing title into the string null, so such a dialog matches on
		// its message.
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && (text.equals(String.valueOf(shadowOf(d).getTitle())) || text.equals(String.valueOf(shadowOf(d).getMessage())));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Taps a dialog button; its listener runs from the main looper. */
	static void tap(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling the main looper runs the click listener and whatever it posts before the caller's
		// next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds the row at position afresh from the adapter and reads one bubble's text; left bubbles
	 * hold the opponent's messages and right bubbles the viewer's own.
	 */
	private static String bubble(ListView list, int position, int bubbleId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(bubbleId)).getText().toString();
	}

	@Test
	public void chatShowsHistorySendsAndOffersRematchOnceEnded() throws Exception {
		ParseObject game = bobsGame();
		ActivityGameResult result = resultScreen(game);
		result.findViewById(R.id.btn_message).performClick();
		ActivityChat chat = next(result);
		final ListView list = (ListView) chat.findViewById(R.id.listview);
		// History loads asynchronously; the one stored message is Bob's from bobsGame.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hi Alice", bubble(list, 0, R.id.left_message_bubble));
		assertEquals("Bob Lim", text(chat, R.id.opponent_name));

		EditText box = (EditText) chat.findViewById(R.id.message_box);
		chat.findViewById(R.id.btn_send).performClick(); // empty: not sent
		box.setText("Hi Bob");
		TimeZone zone = TimeZone.getDefault();
		// The send happens in UTC+8, so a time stamped in device-local wall-clock time would land
		// 8 hours (28,800,000 ms) off in the check below; finally restores the zone for later
		// tests.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
		try {
			chat.findViewById(R.id.btn_send).performClick();
		} finally {
			TimeZone.setDefault(zone);
		}
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Hi Bob", bubble(list, 1, R.id.right_message_bubble));
		// A successful send clears the box.
		assertEquals("", box.getText().toString());
		// The server keeps both messages in the order sent: index 0 is Bob's and index 1 is
		// Alice's.
		List<Map<String, Object>> held = ParseCloud.callFunction("getGameMessages", params("gameId", game.getObjectId()));
		assertEquals(2, held.size());
		assertEquals("Hi Bob", held.get(1).get("message"));
		assertEquals(alice, held.get(1).get("userId"));
		// Stamped as an ISO time in UTC, whatever the device's time zone.
		long sent = Instant.parse((String) held.get(1).get("time")).toEpochMilli();
		// A minute of slack covers the time between the click and this check.
		assertTrue(Math.abs(System.currentTimeMillis() - sent) < 60000);

		// The game ends (Alice resigns) and was last updated 3 hours ago: the server refuses.
		ParseCloud.callFunction("resignGame", params("gameId", game.getObjectId(), "isResign", true));
		// Three hours is 3 × 3600 × 1000 = 10,800,000 ms; this is saved after the resign, so the
		// game is both over and stale when the next message is sent.
		game.put("lastUpdated", new Date(System.currentTimeMillis() - 3 * 3600 * 1000L));
		game.save();
		box.setText("Still there?");
		chat.findViewById(R.id.btn_send).performClick();
		AlertDialog ended = alert("Oops!");
		assertEquals("Close", ended.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The positive button ends the chat with result code 55, and the refused message never
		// joins the list.
		tap(ended, AlertDialog.BUTTON_POSITIVE);
		assertEquals(55, shadowOf(chat).getResultCode());
		assertTrue(chat.isFinishing());
		assertEquals(2, list.getAdapter().getCount());

		// Handing 55 back to the result screen makes it offer a rematch: a confirmation screen
		// whose challenger is Bob.
		shadowOf(result).receiveResult(chat.getIntent(), 55, null);
		Intent rematch = shadowOf(result).getNextStartedActivity();
		assertEquals(ActivityGameConfirmation.class.getName(), rematch.getComponent().getClassName());
		assertEquals(bob, rematch.getBundleExtra("usergameinfo").getString("challengerId"));
	}

	@Test
	public void shareResultPostsTheCardToFacebook() throws Exception {
		final ActivityGameResult result = resultScreen(bobsGame());
		// Bob has played his rounds: the turn is Alice's, who is viewing.
		waitFor(() -> "Your Turn".equals(text(result, R.id.whose_turn)));
		result.findViewById(R.id.btn_fb_share).performClick();
		ActivityShareResult share = next(result);
		// The card shortens names to the first name and last initial, while the share text uses
		// full names and lists all four pool friends.
		assertEquals("Bob L is challenging Alice T in The Ultimate Friend Test!", text(share, R.id.picture_content));
		assertEquals("Carol N", text(share, R.id.answ_name1));
		String message = text(share, R.id.share_content);
		assertEquals("I'm taking The Ultimate Friend Test with Bob Lim! We'll see who knows Carol Ng, David Koh, Emma Goh and Frank Lee better!", message);

		((CheckBox) share.findViewById(R.id.cb_tag_fren)).setChecked(true);
		share.findViewById(R.id.btn_share_facebook).performClick();
		tap(alert("Success!"), AlertDialog.BUTTON_POSITIVE);
		assertTrue(share.isFinishing());

		// The last entry in Request.executed is the photo post, with the share text as its name
		// and the card image as bytes.
		Request post = Request.executed.get(Request.executed.size() - 1);
		assertEquals("me/photos", post.graphPath);
		assertEquals(message, post.parameters.getString("name"));
		assertTrue(post.parameters.getByteArray("picture").length > 0);
		// With tagging checked, the tags parameter holds one tag_uid entry for each pool friend
		// and one for Bob (100002).
		for (String id : Arrays.asList("100003", "100004", "100005", "100006", "100002")) {
			assertTrue(post.parameters.getString("tags").contains("{\"tag_uid\": \"" + id + "\"}"));
		}
	}

	/** Delivers the push the server kept for this game and type; returns the intent its notification opens. */
	private Intent tapNotification(ParseObject game, String type) throws ParseException {
		// getFirst throws a ParseException if the server stored no push of this type for the game.
		String data = ParseQuery.getQuery("PushRecord").whereEqualTo("gameId", game.getObjectId()).whereEqualTo("type", type).getFirst().getString("data");
		Context app = RuntimeEnvironment.getApplication();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Clearing first means the wait below counts only the notification that this push creates.
		nm.cancelAll();
		// Sends the stored payload to the app's own package through the Parse push broadcast,
		// under the com.parse.Data extra.
		app.sendBroadcast(new Intent("com.parse.push.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("com.parse.Data", data));
		waitFor(() -> shadowOf(nm).size() == 1);
		// The notification's content intent is a PendingIntent; its saved Intent is what tapping
		// the notification would start.
		return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
	}

	@Test
	public void pushesBecomeNotificationsThatOpenTheirScreens() throws Exception {
		ParseObject game = bobsGame();
		Intent confirmation = null;
		// Both push types open the confirmation screen for this game; after the loop, confirmation
		// holds the intent from the nudge.
		for (String type : Arrays.asList("completeRound", "nudge")) {
			confirmation = tapNotification(game, type);
			assertEquals(ActivityGameConfirmation.class.getName(), confirmation.getComponent().getClassName());
			assertEquals(game.getObjectId(), ((GameParcel) confirmation.getParcelableExtra("gameinfo")).objectId);
		}
		ActivityGameConfirmation confirm = start(ActivityGameConfirmation.class, confirmation);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // re-read: not over, so it stays
		assertEquals("Bob L", text(confirm, R.id.challenger_name));
		// The game is still running, so the confirmation screen stays open and starts nothing.
		assertNull(shadowOf(confirm).peekNextStartedActivity());

		ParseCloud.callFunction("resignGame", params("gameId", game.getObjectId(), "isResign", true));
		Intent over = tapNotification(game, "gameOver");
		// The game-over push carries the game id under gameIdNotifi and openMessage false, so the
		// result screen opens without moving on to the chat.
		assertEquals(game.getObjectId(), over.getStringExtra("gameIdNotifi"));
		assertFalse(over.getBooleanExtra("openMessage", false));
		final ActivityGameResult result = start(ActivityGameResult.class, over);
		waitFor(() -> "Bob L".equals(text(result, R.id.challenger_name)));
		assertNull(shadowOf(result).peekNextStartedActivity());

		Intent message = tapNotification(game, "message");
		// A message push sets openMessage, which makes the result screen go straight on to the
		// chat with its history.
		assertTrue(message.getBooleanExtra("openMessage", false));
		ActivityChat chat = next(start(ActivityGameResult.class, message));
		assertEquals("Bob Lim", text(chat, R.id.opponent_name));
		final ListView list = (ListView) chat.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hi Alice", bubble(list, 0, R.id.left_message_bubble));
	}
}
