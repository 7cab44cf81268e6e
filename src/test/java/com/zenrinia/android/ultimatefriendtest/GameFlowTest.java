package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.ultimatefriendtest.datastructure.FriendParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.MutualFriend;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/** New game, a turn, resign, result, rematch, nudge and the tutorial, Alice against Bob. */
@Config(shadows = {GameFlowTest.RealTabHost.class, GameFlowTest.RealTabSpec.class})
public class GameFlowTest extends AppTestSupport {
	// These arrays are index-aligned: slot i's picture, its frame and its tick.
	private static final int[] FRIENDS = {R.id.answ_img1, R.id.answ_img2, R.id.answ_img3, R.id.answ_img4};
	private static final int[] OUTERS = {R.id.answ_outer1, R.id.answ_outer2, R.id.answ_outer3, R.id.answ_outer4};
	private static final int[] TICKS = {R.id.answ_tick1, R.id.answ_tick2, R.id.answ_tick3, R.id.answ_tick4};
	// There are six result slots per player, one per round.
	private static final int[] USER_ROUNDS = {R.id.user_round1, R.id.user_round2, R.id.user_round3, R.id.user_round4, R.id.user_round5, R.id.user_round6};
	private static final int[] CHALLENGER_ROUNDS = {R.id.challenger_round1, R.id.challenger_round2, R.id.challenger_round3,
			R.id.challenger_round4, R.id.challenger_round5, R.id.challenger_round6};
	// The four friends every test game is built from.
	private static final List<String> POOL = Arrays.asList("100003", "100004", "100005", "100006");

	/** The games a test makes, deleted after it so the shared server's menus stay short. */
	private static final List<String> made = new ArrayList<String>();

	@Before
	public void sounds() {
		// Every sound source gets a 300 ms length and no preparation delay, so the game's sounds
		// can play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void deleteGames() throws Exception {
		for (String id : made) ParseObject.createWithoutData("Game", id).delete();
		made.clear();
	}

	/** Real graphics: a picture that cannot be fetched stays undecoded, as on a device. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void newGameFromTheMenu() throws Exception {
		ActivityGame game = newGame(signIn("100001"));

		GameParcel parcel = game.getIntent().getParcelableExtra("gameinfo");
		ParseObject saved = ParseQuery.getQuery("Game").get(parcel.objectId);
		assertEquals(ParseUser.getCurrentUser().getObjectId(), saved.getString("userId"));
		assertEquals(userId("100002"), saved.getString("challengerId"));
		// The creator takes the first turn.
		assertEquals(saved.getString("userId"), saved.getParseObject("userTurn").getObjectId());
		// Compared as sets, because the pool's order is not fixed.
		assertEquals(new HashSet<String>(POOL), new HashSet<String>(ids(saved.getJSONArray("fbFriendPool"))));
		assertEquals("Round 1", text(game, R.id.game_round));
		// No friend's picture can be fetched here: the slot still has a picture to tap.
		assertTrue(((ImageView) game.findViewById(FRIENDS[0])).getDrawable().getIntrinsicWidth() > 0);
	}

	@Test
	public void playTurnWithTheBomb() throws Exception {
		ActivityMain3 menu = signIn("100001");
		ParseUser me = ParseUser.getCurrentUser();
		// The count is taken before the game so the decrease can be checked.
		final int bombs = armed();
		ActivityGame game = newGame(menu);
		GameParcel parcel = game.getIntent().getParcelableExtra("gameinfo");

		// Round 1 asks for 3 of the 4: pick the wrong friend and two right ones; the bomb hides
		// the wrong one and drops its pick, so Done waits for a third right pick.
		List<String> answers = answers(game, 0);
		assertEquals(3, answers.size());
		int wrong = -1;
		View last = null;
		// This taps every slot but the first right one. For example, with answers in slots 0, 2
		// and 3 and the wrong one in 1, slot 0 is held back and 1, 2 and 3 are tapped.
		for (int i = 0; i < 4; i++) {
			View friend = game.findViewById(FRIENDS[i]);
			if (!answers.contains(friend.getTag())) wrong = i;
			if (last == null && answers.contains(friend.getTag())) last = friend;
			else friend.performClick();
		}
		Button done = game.findViewById(R.id.btn_ok);
		// Three picks match the three answers, so Done is active before the bomb.
		assertTrue(done.isClickable());
		assertTrue(game.findViewById(R.id.boom).isClickable());
		game.findViewById(R.id.boom).performClick();
		assertEquals(View.GONE, game.findViewById(OUTERS[wrong]).getVisibility());
		assertEquals(View.GONE, game.findViewById(TICKS[wrong]).getVisibility());
		// The wrong pick is dropped, leaving two of three.
		assertFalse(done.isClickable());
		assertEquals(Integer.toString(bombs - 1), text(game, R.id.total_of_boom));
		last.performClick();
		done.performClick();
		// 0xffffba00 is the frame colour playRounds checks for a right round.
		assertEquals(0xffffba00, ((ColorDrawable) game.findViewById(R.id.result_outer).getBackground()).getColor());
		// The second Done moves on to the next round.
		done.performClick();
		// Round index 0 was played by hand above.
		ActivityGameResult result = playRounds(game, 1, true);

		waitFor(() -> ParseUser.getQuery().get(me.getObjectId()).getInt("bombCount") == bombs - 1);
		List<ParseObject> rounds = ParseQuery.getQuery("GameRound").whereEqualTo("gameId", parcel.objectId)
				.whereEqualTo("userId", me.getObjectId()).find();
		// There is one GameRound per round for this player, and the bombed round still counts as
		// right.
		assertEquals(new JSONArray(parcel.selectedLikes).length(), rounds.size());
		for (ParseObject round : rounds) assertTrue(round.getBoolean("wasCorrect"));
		ParseObject saved = ParseQuery.getQuery("Game").get(parcel.objectId);
		// After a full turn, the turn passes to the challenger.
		assertEquals(parcel.challenger.objectId, saved.getParseObject("userTurn").getObjectId());
		waitFor(() -> "Bob L's Turn".equals(text(result, R.id.whose_turn)));
	}

	@Test
	public void bombOnARoundWhereAllFourAreRight() throws Exception {
		signIn("100001");
		int bombs = armed();
		ParseObject game = createGame();
		JSONArray rounds = new JSONArray(game.getString("selectedLikes"));
		// Every pool friend is made an answer for round 1.
		rounds.getJSONObject(0).put("fbUserIds", new JSONArray(POOL));
		game.put("selectedLikes", rounds.toString());
		game.save();
		// A fresh menu loads the game, which was saved after sign-in.
		ActivityGameConfirmation confirm = open(start(ActivityMain3.class), game.getObjectId());
		confirm.findViewById(R.id.m_btn_ok).performClick();
		ActivityGame play = next(confirm);
		// No wrong friend to hide: the bomb hides none and is kept.
		play.findViewById(R.id.boom).performClick();
		for (int id : OUTERS) assertEquals(View.VISIBLE, play.findViewById(id).getVisibility());
		assertEquals(Integer.toString(bombs), text(play, R.id.total_of_boom));
	}

	@Test
	public void resignFromTheConfirmationScreen() throws Exception {
		signIn("100001");
		ParseObject game = createGame();
		// Opened with the game's id alone, the screen loads the game, then its four friends.
		ActivityGameConfirmation byId = start(ActivityGameConfirmation.class, new Intent().putExtra("gameId", game.getObjectId()));
		waitFor(() -> "Bob L".equals(text(byId, R.id.challenger_name)));
		assertEquals(new HashSet<String>(Arrays.asList("Carol N", "David K", "Emma G", "Frank L")), names(byId));
		// The second path goes through the menu row, which hands the loaded game over.
		ActivityGameConfirmation confirm = open(start(ActivityMain3.class), game.getObjectId());
		assertEquals("Bob L", text(confirm, R.id.challenger_name));
		confirm.findViewById(R.id.m_btn_resign).performClick();
		waitFor(confirm::isFinishing);
		// 41 is the result code these tests expect from screens that close after a game step.
		assertEquals(41, shadowOf(confirm).getResultCode());
		game = ParseQuery.getQuery("Game").get(game.getObjectId());
		assertTrue(game.getBoolean("isGameOver"));
		// Resigning gives the win to the other player.
		assertEquals(userId("100002"), game.getString("winnerUserId"));
	}

	@Test
	public void resultScreenThroughBothTurns() throws Exception {
		ActivityGameResult mine = playRounds(newGame(signIn("100001")), 0, true);
		String gameId = mine.getIntent().getBundleExtra("gameResult").getString("gameId");
		waitFor(() -> "Bob L's Turn".equals(text(mine, R.id.whose_turn)));
		assertEquals(R.drawable.result_right, picture(mine, USER_ROUNDS[0]));
		// The challenger has not played, so his slots are empty.
		assertNull(((ImageView) mine.findViewById(CHALLENGER_ROUNDS[0])).getDrawable());

		// Bob plays every round wrong and writes to Alice: his result shows her win and splash.
		// (The splash's 4 s are not checked: waiting moves the test clock on.)
		int rounds = ParseQuery.getQuery("Game").get(gameId).getInt("maxRounds");
		ActivityGameResult his = bobPlays(gameId);
		waitFor(() -> "Alice T Wins!".equals(text(his, R.id.whose_turn)));
		assertEquals("You earned +0 coins!", text(his, R.id.total_coin_earn));
		assertEquals("Alice T", text(his, R.id.winner_name));
		// For example, 3 rounds give 3 * 100 + 100 = 400 coins to the winner.
		assertEquals(Integer.toString(rounds * 100 + 100), text(his, R.id.winner_win_coin));
		String bob = ParseUser.getCurrentUser().getObjectId();
		// The message goes in through the server as the challenger, giving the creator one unread
		// message.
		ParseCloud.callFunction("composeMessage", params("senderName", "Bob Lim", "receiverUserId", userId("100001"), "gameId", gameId,
				"message", Arrays.asList(params("message", "Good game", "userId", bob, "time", "2026-01-01T10:00:00-000Z"))));

		// Alice opens the finished game from the menu: her win, coins, splash and the unread message.
		ActivityGameResult result = open(switchTo("100001"), gameId);
		waitFor(() -> "You Win!".equals(text(result, R.id.whose_turn)) && "1".equals(text(result, R.id.unread_message)));
		assertEquals("You earned +" + (rounds * 100 + 100) + " coins!", text(result, R.id.total_coin_earn));
		assertEquals("Alice T", text(result, R.id.winner_name));
		assertEquals(Integer.toString(rounds * 100 + 100), text(result, R.id.winner_win_coin));
		assertEquals(View.VISIBLE, result.findViewById(R.id.unread_message).getVisibility());
		for (int i = 0; i < rounds; i++) {
			assertEquals(R.drawable.result_right, picture(result, USER_ROUNDS[i]));
			assertEquals(R.drawable.result_wrong, picture(result, CHALLENGER_ROUNDS[i]));
		}
		// The creator opening the result sets hasShownWinnerToUser; the challenger saw his result
		// first.
		waitFor(() -> ParseQuery.getQuery("Game").get(gameId).getBoolean("hasShownWinnerToUser"));
		ParseObject game = ParseQuery.getQuery("Game").get(gameId);
		assertTrue(game.getBoolean("isGameOver"));
		assertTrue(game.getBoolean("hasShownWinnerToChallenger"));
		assertEquals(ParseUser.getCurrentUser().getObjectId(), game.getString("winnerUserId"));
	}

	@Test
	public void rematchFromAFinishedGame() throws Exception {
		ActivityGameResult mine = playRounds(newGame(signIn("100001")), 0, true);
		String gameId = mine.getIntent().getBundleExtra("gameResult").getString("gameId");
		ActivityGameResult his = bobPlays(gameId);
		View rematch = his.findViewById(R.id.btn_rematch);
		waitFor(() -> rematch.getVisibility() == View.VISIBLE);
		rematch.performClick();

		ActivityGameConfirmation confirm = next(his);
		// In the rematch the roles swap: the player who started it is the new creator.
		assertEquals("Alice T", text(confirm, R.id.challenger_name));
		assertEquals(new HashSet<String>(Arrays.asList("Carol N", "David K", "Emma G", "Frank L")), names(confirm));
		confirm.findViewById(R.id.m_btn_ok).performClick();
		ActivityGame again = next(confirm);
		GameParcel parcel = again.getIntent().getParcelableExtra("gameinfo");
		made.add(parcel.objectId);
		// The rematch is a new Game, not the finished one reopened.
		assertNotEquals(gameId, parcel.objectId);
		ParseObject game = ParseQuery.getQuery("Game").get(parcel.objectId);
		assertEquals(ParseUser.getCurrentUser().getObjectId(), game.getString("userId"));
		assertEquals(userId("100001"), game.getString("challengerId"));
		assertEquals(new HashSet<String>(POOL), new HashSet<String>(ids(game.getJSONArray("fbFriendPool"))));
	}

	@Test
	public void nudgeFromTheirTurnRows() throws Exception {
		// As the creator, once Alice has played; then as the challenger of a game Alice made.
		String played = playRounds(newGame(signIn("100001")), 0, true).getIntent().getBundleExtra("gameResult").getString("gameId");
		String aliceTurn = createGame().getObjectId();
		// The creator has played, so this row is under their turn; the nudge goes to the
		// challenger.
		gameRow(start(ActivityMain3.class), played).findViewById(R.id.nudge_btn).performClick();
		assertEquals(userId("100002"), nudgeReceiver(played));

		// The second game is on its creator's turn, so it is under their turn for the challenger
		// as well.
		ActivityMain3 bobs = switchTo("100002");
		gameRow(bobs, aliceTurn).findViewById(R.id.nudge_btn).performClick();
		assertEquals(userId("100001"), nudgeReceiver(aliceTurn));

		// Alice has played no round yet: her row's result screen loads, with no rounds to show.
		ActivityGameResult result = open(bobs, aliceTurn);
		// The result screen's loading dialog closes once its rounds have loaded.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Alice T", text(result, R.id.challenger_name));
	}

	@Test
	public void tutorialEndsAtTheMenuOrTheFriendPicker() {
		ActivityMain3 menu = signIn("100001");
		Activity[] chain = tutorial(menu);
		// Back to the menu: the result passes down and nothing new starts.
		chain[3].findViewById(R.id.btn_menu).performClick();
		passUp(chain);
		assertFalse(menu.isFinishing());
		assertNull(shadowOf(menu).peekNextStartedActivity());

		chain = tutorial(menu);
		// Start game: the menu's result handling taps Start, which opens the friend picker.
		chain[3].findViewById(R.id.btn_startgame).performClick();
		passUp(chain);
		assertTrue(next(menu) instanceof ActivitySelectFriend2);
	}

	/** A new game's path: Start, Bob on "Start a game", the four mutual friends, OK, OK; the screens below close with 41. */
	private static ActivityGame newGame(ActivityMain3 menu) {
		menu.findViewById(R.id.btnStart).performClick();
		ActivitySelectFriend2 picker = next(menu);
		// This waits until the first list holds 100007, so the friend lists are in before the tab
		// check.
		row(picker.findViewById(R.id.com_facebook_picker_list_view), f -> "100007".equals(((FriendParcel) f).id));
		assertEquals("Start a game", picker.<TabHost>findViewById(R.id.tabhost).getCurrentTabTag());
		row(picker.findViewById(R.id.com_facebook_picker_list_view2), f -> "100002".equals(((FriendParcel) f).id)).performClick();

		ActivitySelectMutualFriend2 mutual = next(picker);
		Button ok = mutual.findViewById(R.id.cf_ok_btn);
		// All four mutual friends start ticked.
		waitFor(() -> "Choose Friends (4/4)".equals(text(mutual, R.id.cf_title)));
		assertTrue(ok.isClickable());
		CheckBox box = row(mutual.findViewById(R.id.mutual_friend_listview), f -> f instanceof MutualFriend && ((MutualFriend) f).isChecked)
				.findViewById(R.id.cf_cb);
		// Unticking one drops to 3/4 and disables OK; ticking it again restores both.
		box.performClick();
		assertEquals("Choose Friends (3/4)", text(mutual, R.id.cf_title));
		assertFalse(ok.isClickable());
		box.performClick();
		assertTrue(ok.isClickable());
		ok.performClick();

		ActivityGameConfirmation confirm = next(mutual);
		assertEquals("Alice T", text(confirm, R.id.user_name));
		assertEquals("Bob L", text(confirm, R.id.challenger_name));
		confirm.findViewById(R.id.m_btn_ok).performClick();
		ActivityGame game = next(confirm);
		made.add(((GameParcel) game.getIntent().getParcelableExtra("gameinfo")).objectId);
		// These screens have all closed; their results go down to the menu.
		passUp(new Activity[] {picker, mutual, confirm});
		assertTrue(picker.isFinishing());
		return game;
	}

	/** Plays the rounds from the given one on, all right or each with a wrong pick; returns the result screen. */
	private static ActivityGameResult playRounds(ActivityGame game, int from, boolean right) throws Exception {
		GameParcel parcel = game.getIntent().getParcelableExtra("gameinfo");
		int count = new JSONArray(parcel.selectedLikes).length();
		for (int r = from; r < count; r++) {
			assertEquals("Round " + (r + 1), text(game, R.id.game_round));
			assertEquals(View.VISIBLE, game.findViewById(R.id.question_content).getVisibility());
			List<String> answers = answers(game, r);
			List<View> picks = new ArrayList<View>();
			// Matching friends come first (answers when right, others when wrong), then the rest;
			// the first answers.size() are tapped. For example, with 3 answers and right false,
			// that is the wrong friend plus two right ones, so the round is wrong.
			for (boolean first : new boolean[] {true, false}) {
				for (int id : FRIENDS) {
					View friend = game.findViewById(id);
					if ((answers.contains(friend.getTag()) == right) == first) picks.add(friend);
				}
			}
			for (View friend : picks.subList(0, answers.size())) friend.performClick();
			Button done = game.findViewById(R.id.btn_ok);
			assertTrue(done.isClickable());
			done.performClick();
			assertEquals(right ? 0xffffba00 : 0xffbf4d28, ((ColorDrawable) game.findViewById(R.id.result_outer).getBackground()).getColor());
			assertTrue(Arrays.asList(right ? Constants.correctGuesses : Constants.wrongGuesses).contains(text(game, R.id.answ_result)));
			// Only the last round waits, since the result screen opens right after it.
			if (r == count - 1) {
				// The screen waits for the last save itself, but only 10 s of the test clock, which
				// waiting moves on: let the saves land first.
				ParseQuery<ParseObject> saved = ParseQuery.getQuery("GameRound").whereEqualTo("gameId", parcel.objectId)
						.whereEqualTo("userId", ParseUser.getCurrentUser().getObjectId());
				waitFor(() -> saved.count() == count);
			}
			// The second Done moves to the next round or, after the last, to the result.
			done.performClick();
		}
		// The result screen has read the rounds once it says whose turn it is or who won.
		ActivityGameResult result = next(game);
		waitFor(() -> !text(result, R.id.whose_turn).isEmpty());
		return result;
	}

	/** Bob signs in, opens the game from his "Your Turn" row and plays every round wrong. */
	private static ActivityGameResult bobPlays(String gameId) throws Exception {
		ActivityGameConfirmation confirm = open(switchTo("100002"), gameId);
		confirm.findViewById(R.id.m_btn_ok).performClick();
		return playRounds(next(confirm), 0, false);
	}

	/** How to play, four friends, the practice question answered: menu, ChoseMF, TutorialGame, TutorialEnd. */
	private static Activity[] tutorial(ActivityMain3 menu) {
		menu.findViewById(R.id.btnHowToPlay).performClick();
		ActivityTutorialChoseMF choose = next(menu);
		waitFor(() -> "Choose Friends (4/4)".equals(text(choose, R.id.cf_title)));
		choose.findViewById(R.id.cf_ok_btn).performClick();
		ActivityTutorialGame game = next(choose);
		Button done = game.findViewById(R.id.btn_ok);
		assertFalse(done.isClickable());
		// One pick is enough in the practice question.
		game.findViewById(R.id.answ_img1).performClick();
		assertTrue(done.isClickable());
		done.performClick();
		assertEquals("Nice", text(game, R.id.answ_result));
		done.performClick();
		// The last screen is whatever the practice game started.
		return new Activity[] {menu, choose, game, next(game)};
	}

	/** Hands each finished screen's result to the one below it, as the system does. */
	private static void passUp(Activity[] chain) {
		// This runs top down; receiveResult matches the upper screen's starting intent to the
		// request code the lower one used.
		for (int i = chain.length - 1; i > 0; i--) {
			assertTrue(chain[i].isFinishing());
			shadowOf(chain[i - 1]).receiveResult(chain[i].getIntent(), shadowOf(chain[i]).getResultCode(), null);
		}
	}

	/** Signs out and in again as the other account, up to the main menu. */
	private static ActivityMain3 switchTo(String fbId) {
		// The friend lists are static and outlive a sign-out, so they are cleared before the other
		// account signs in.
		ParseUser.logOut();
		UltimateFriendTestApplication.player_friend_list.clear();
		UltimateFriendTestApplication.invite_friend_list.clear();
		UltimateFriendTestApplication.get_all_friend_list().clear();
		return signIn(fbId);
	}

	/** The row the list's adapter draws for the first item that matches, once it is there. */
	private static View row(ListView list, Predicate<Object> match) {
		final int[] at = {-1};
		waitFor(() -> {
			// The adapter may be missing or still empty while data loads, so this keeps polling.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				Object item = list.getAdapter().getItem(i);
				if (item != null && match.test(item)) {
					at[0] = i;
					return true;
				}
			}
			return false;
		});
		// This draws a fresh row that is not in the list; taps on it still run the adapter's
		// listeners.
		return list.getAdapter().getView(at[0], null, list);
	}

	private static View gameRow(ActivityMain3 menu, String gameId) {
		// Section headers are ParseObjects too, but their ids never match a saved game.
		return row(menu.findViewById(R.id.menu_listview), g -> g instanceof ParseObject && gameId.equals(((ParseObject) g).getObjectId()));
	}

	/** Taps the game's row of the main menu and opens the screen it starts. */
	private static <T extends Activity> T open(ActivityMain3 menu, String gameId) {
		gameRow(menu, gameId).findViewById(R.id.t_row).performClick();
		return next(menu);
	}

	/** Alice's new game against Bob, made with the server's createGame as the app calls it. */
	private static ParseObject createGame() throws Exception {
		Map<String, Object> answer = ParseCloud.callFunction("createGame",
				params("fbUserIds", POOL, "userId", ParseUser.getCurrentUser().getObjectId(), "challengerId", userId("100002")));
		made.add(((ParseObject) answer.get("game")).getObjectId());
		return (ParseObject) answer.get("game");
	}

	/** Gives the signed-in player a bomb if they have none; returns how many they have. */
	private static int armed() throws Exception {
		ParseUser me = ParseUser.getCurrentUser();
		me.fetch();
		// A bomb is added only when there are none, so at least one is there afterwards.
		if (me.getInt("bombCount") < 1) {
			ParseCloud.callFunction("updateGameBombs", params("userId", me.getObjectId(), "source", "store", "isUsed", false, "quantity", 1));
			me.fetch();
		}
		return me.getInt("bombCount");
	}

	private static HashSet<String> names(ActivityGameConfirmation confirm) {
		HashSet<String> names = new HashSet<String>();
		for (int id : new int[] {R.id.answ_name1, R.id.answ_name2, R.id.answ_name3, R.id.answ_name4}) names.add(text(confirm, id));
		return names;
	}

	private static String nudgeReceiver(String gameId) throws Exception {
		ParseQuery<ParseObject> nudges = ParseQuery.getQuery("PushRecord").whereEqualTo("gameId", gameId).whereEqualTo("type", "nudge");
		// Each game gets exactly one nudge in these tests.
		waitFor(() -> nudges.count() == 1);
		return nudges.getFirst().getString("receiverUserId");
	}

	private static List<String> answers(ActivityGame game, int round) throws Exception {
		String rounds = ((GameParcel) game.getIntent().getParcelableExtra("gameinfo")).selectedLikes;
		// selectedLikes is a JSON array with one object per round, and each object lists that
		// round's answers under fbUserIds.
		JSONArray ids = new JSONArray(rounds).getJSONObject(round).getJSONArray("fbUserIds");
		List<String> answers = new ArrayList<String>();
		for (int i = 0; i < ids.length(); i++) answers.add(ids.getString(i));
		return answers;
	}

	private static List<String> ids(JSONArray pool) throws Exception {
		List<String> ids = new ArrayList<String>();
		// Pool entries are objects carrying the Facebook id under "id".
		for (int i = 0; i < pool.length(); i++) ids.add(pool.getJSONObject(i).getString("id"));
		return ids;
	}

	private static String userId(String fbId) throws Exception {
		// This maps a Facebook id to the Parse user's object id.
		return ParseUser.getQuery().whereEqualTo("fbId", fbId).getFirst().getObjectId();
	}

	private static int picture(Activity activity, int id) {
		// This is the resource the slot's drawable was made from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Robolectric's own TabHost keeps its tabs out of the TabWidget, whose tab views the picker colours: run the real one. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// An empty shadow lets the real TabSpec run as well, to go with the real TabHost.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}
}
