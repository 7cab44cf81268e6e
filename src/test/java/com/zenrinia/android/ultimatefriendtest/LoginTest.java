/*
 * Checks Facebook login three ways. A full sign-in is checked against the saved installation, the
 * fetched profile, the two friend lists and the menu header. A user who is already signed in and
 * opens the login screen goes straight on to the main menu. A cancelled login leaves no user,
 * starts nothing and keeps the button enabled.
 */
package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.zenrinia.android.ultimatefriendtest.datastructure.Friend;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Log in with Facebook, as a new, a returning and a cancelled user. */
public class LoginTest extends AppTestSupport {

	@Test
	public void signInSavesProfileAndSplitsFriends() throws Exception {
		// Bob signs in and out first: his friends are not left in the lists.
		signIn("100002");
		ParseUser.logOut();
		ActivityMain3 menu = signIn("100001");

		ParseUser me = ParseUser.getCurrentUser();
		// The installation saves asynchronously, and its objectId stays null until then; once
		// saved, it must carry this user's id and isLogin.
		waitFor(() -> ParseInstallation.getCurrentInstallation().getObjectId() != null);
		assertEquals(me.getObjectId(), ParseInstallation.getCurrentInstallation().getString("userId"));
		assertTrue(ParseInstallation.getCurrentInstallation().getBoolean("isLogin"));
		me.fetch();
		assertEquals("100001", me.getString("fbId"));
		assertEquals("Alice Tan", me.getString("name"));
		assertEquals("female", me.getString("gender"));
		assertTrue(me.getString("imageURL").contains("/100001/picture"));

		// Alice has six friends: Bob plays; each friend is in one list, and none is lost.
		Set<String> players = new HashSet<String>();
		// Every player friend has a Parse user, shown by a non-empty objectId, and no id repeats,
		// because Set.add returns false on a duplicate.
		for (Friend f : UltimateFriendTestApplication.player_friend_list) {
			assertFalse(f.objectId.isEmpty());
			assertTrue(players.add(f.id));
		}
		assertTrue(players.contains("100002"));
		Set<String> all = new HashSet<String>(players);
		// No invite friend may repeat a player; together the two lists must give exactly Alice's
		// six friend ids, and get_all_friend_list must match that count.
		for (Friend f : UltimateFriendTestApplication.invite_friend_list) assertTrue(all.add(f.id));
		assertEquals(new HashSet<String>(Arrays.asList("100002", "100003", "100004", "100005", "100006", "100007")), all);
		assertEquals(all.size(), UltimateFriendTestApplication.get_all_friend_list().size());

		assertEquals("Alice Tan", ((TextView) menu.findViewById(R.id.user_name)).getText().toString());
		assertEquals(Integer.toString(me.getInt("sumCoins")), ((TextView) menu.findViewById(R.id.user_coin)).getText().toString());
	}

	@Test
	public void linkedUserGoesThroughWithoutTheButton() {
		signIn("100001");
		ActivityGetStarted login = start(ActivityGetStarted.class);
		assertTrue(next(login) instanceof ActivityMain3);
	}

	@Test
	public void cancelledLoginLeavesTheLoginScreen() throws Exception {
		// Set before the login screen starts so that the Facebook login picks up this account, and
		// afterwards the test expects no signed-in user.
		System.setProperty("facebook.account", "999");
		ActivityGetStarted login = start(ActivityGetStarted.class);
		login.findViewById(R.id.fbBtn).performClick();
		// Waits for the progress dialog to close before checking that nothing changed.
		waitFor(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
		assertNull(ParseUser.getCurrentUser());
		assertNull(shadowOf(login).peekNextStartedActivity());
		assertTrue(login.findViewById(R.id.fbBtn).isEnabled());
	}
}
