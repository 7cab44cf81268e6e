/*
 * Store and settings tests, started from the signed-in main menu. openStore waits for the store to
 * load, buy answers a purchase question, and coins reads the balance back from the server. The
 * coin test spends an exact balance on a pack and a bomb. The money test buys through IabHelper,
 * which refuses until an item is marked paid. The settings test counts media players and watches
 * the vibrator on a wrong tutorial answer, before and after sound and vibration are turned off.
 * alert and tap come from GameTalkTest.
 */
package com.zenrinia.android.ultimatefriendtest;

import static com.zenrinia.android.ultimatefriendtest.GameTalkTest.alert;
import static com.zenrinia.android.ultimatefriendtest.GameTalkTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;

import com.parse.ParseCloud;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.zenrinia.android.util.IabHelper;
import com.zenrinia.android.util.SharedPreferencesManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The store, for coins and for money, and the settings. */
public class StoreSettingsTest extends AppTestSupport {

	private static ActivityStore2 openStore(ActivityMain3 menu) {
		menu.findViewById(R.id.btnStore).performClick();
		final ActivityStore2 store = next(menu);
		// The tests treat the store as loaded once its progress bar is no longer visible.
		waitFor(() -> store.findViewById(R.id.progress_bar).getVisibility() != View.VISIBLE);
		return store;
	}

	/** Taps a coin item and confirms. */
	private static void buy(ActivityStore2 store, int slot, String question) {
		store.findViewById(slot).performClick();
		// The question must match the dialog text exactly, price included.
		tap(alert(question), AlertDialog.BUTTON_POSITIVE);
	}

	private static int coins(ParseUser user) throws Exception {
		// Fetches so that the count includes changes made on the server, such as earnGameCoins.
		return user.fetch().getInt("sumCoins");
	}

	@Test
	public void storeSellsBombsAndPacksForCoins() throws Exception {
		ActivityMain3 menu = signIn("100001");
		final ParseUser me = ParseUser.getCurrentUser();
		// Removes any earlier birthday ownership so the pack starts buyable, and zeroes the coins
		// so the first bomb purchase must fail.
		ParseObject.deleteAll(ParseQuery.getQuery("UserGameType").whereEqualTo("userId", me.getObjectId()).whereEqualTo("gameType", "birthday").find());
		me.put("sumCoins", 0);
		me.save();
		final ActivityStore2 store = openStore(menu);
		assertEquals("1 Bomb", text(store, R.id.s_boom_1_text));
		assertEquals("100", text(store, R.id.s_boom_1_cost));
		assertEquals("Birthdays", text(store, R.id.s_birthday_text));
		assertEquals("500", text(store, R.id.s_birthday_cost));
		assertEquals("$1.99", text(store, R.id.s_ad_free_cost));
		assertTrue(store.findViewById(R.id.s_birthday).isClickable());

		buy(store, R.id.s_boom_1, "Do you want to buy 1 Bomb for 100 coins?");
		alert("Not enough Coins, you need 100");

		// 600 coins: the 500-coin pack leaves 100, and one 100-coin bomb leaves 0.
		ParseCloud.callFunction("earnGameCoins", params("coinValue", 600));
		// Read now so that the purchase can be checked as exactly one more bomb.
		final int bombs = me.fetch().getInt("bombCount");
		buy(store, R.id.s_birthday, "Do you want to buy Birthdays for 500 coins?");
		alert("Done! Your transaction is successful");
		// Once the pack is bought, the store disables its item.
		waitFor(() -> !store.findViewById(R.id.s_birthday).isClickable());
		waitFor(() -> "100".equals(text(store, R.id.user_coin)));
		buy(store, R.id.s_boom_1, "Do you want to buy 1 Bomb for 100 coins?");
		waitFor(() -> "0".equals(text(store, R.id.user_coin)));
		waitFor(() -> me.fetch().getInt("bombCount") == bombs + 1);
		assertEquals(0, coins(me));

		// Opened again, the store greys the pack the server says is owned.
		final ActivityStore2 again = openStore(menu);
		assertFalse(again.findViewById(R.id.s_birthday).isClickable());
	}

	@Test
	public void storeCreditsMoneyPurchasesOnlyWhenPaid() throws Exception {
		ActivityMain3 menu = signIn("100002");
		final ParseUser me = ParseUser.getCurrentUser();
		me.put("isAdFree", false);
		me.save();
		// before and bought are baselines: a refused purchase must leave both unchanged, while a
		// paid one adds 1000 coins and one in-app Transaction row.
		final int before = coins(me);
		final ParseQuery<ParseObject> receipts = ParseQuery.getQuery("Transaction").whereEqualTo("userId", me.getObjectId())
				.whereEqualTo("storeItemId", "lWl5QRe3JO").whereEqualTo("isInAppPurchase", true);
		final int bought = receipts.count();
		ActivityStore2 store = openStore(menu);
		assertEquals("$0.99", text(store, R.id.s_1000_coin_cost));

		store.findViewById(R.id.s_1000_coin).performClick();
		// Unpaid, the billing helper refuses with this error, and neither coins nor a receipt are
		// recorded.
		alert("Error: Error purchasing: Not paid: 1000_coins_0.99 (Google Play billing is not available)");
		assertEquals(before, coins(me));
		assertEquals(bought, receipts.count());

		// Marks this product id as paid so that the next tap goes through.
		IabHelper.markPaidForTest("1000_coins_0.99");
		store.findViewById(R.id.s_1000_coin).performClick();
		alert("Done! Your transaction is successful");
		waitFor(() -> coins(me) == before + 1000);
		assertEquals(bought + 1, receipts.count());

		IabHelper.markPaidForTest("ad_free_1.99");
		store.findViewById(R.id.s_ad_free).performClick();
		// The ad-free purchase shows up as the server flag and as the item greyed out when the
		// store is reopened.
		waitFor(() -> me.fetch().getBoolean("isAdFree"));
		final ActivityStore2 again = openStore(menu);
		assertFalse(again.findViewById(R.id.s_ad_free).isClickable());
	}

	/** How to play, the 4 friends chosen, and a wrong answer (slot 0 is the right one). */
	private static void wrongTutorialAnswer(ActivityMain3 menu) {
		menu.findViewById(R.id.btnHowToPlay).performClick();
		final ActivityTutorialChoseMF choose = next(menu);
		waitFor(() -> choose.findViewById(R.id.tcf_ok_btn).isClickable());
		choose.findViewById(R.id.tcf_ok_btn).performClick();
		ActivityTutorialGame game = next(choose);
		// Any slot other than 0 gives the wrong-answer result, which plays a sound and vibrates
		// while both settings are on.
		game.findViewById(R.id.answ_img3).performClick();
		game.findViewById(R.id.btn_ok).performClick();
		assertEquals("Uh-oh!", text(game, R.id.answ_result));
	}

	@Test
	public void settingsToggleSoundAndVibrationShowVersionAndOpenFeedback() throws Exception {
		final int[] players = {0};
		// Every media player reports a 300 ms duration with no preparation delay, and the create
		// listener counts players, so sound is measured as how many players were made.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
		ActivityMain3 menu = signIn("100001");
		Vibrator vibrator = (Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE);
		wrongTutorialAnswer(menu);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(1, players[0]);
		// Cancelled so that the later check sees only whether the second wrong answer vibrates.
		vibrator.cancel();

		menu.findViewById(R.id.btn_setting).performClick();
		ActivitySettings settings = next(menu);
		SharedPreferencesManager prefs = new SharedPreferencesManager(settings);
		assertEquals("ON", text(settings, R.id.btn_sound));
		// The settings are stored as the strings 1 and 0.
		assertEquals("1", prefs.get("soundOn"));
		settings.findViewById(R.id.btn_sound).performClick();
		settings.findViewById(R.id.btn_vibration).performClick();
		assertEquals("OFF", text(settings, R.id.btn_sound));
		assertEquals("OFF", text(settings, R.id.btn_vibration));
		assertEquals("0", prefs.get("soundOn"));
		assertEquals("0", prefs.get("vibrationOn"));
		assertEquals("V1.0", text(settings, R.id.version_name));

		// Feedback opens a chooser that wraps an ACTION_SEND mail intent addressed to the support
		// mailbox.
		settings.findViewById(R.id.btn_feedback_support).performClick();
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@feedback.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		settings.findViewById(R.id.btn_close).performClick();
		assertTrue(settings.isFinishing());

		// With both settings off, a second wrong answer neither vibrates nor creates a media
		// player, so the count stays at 1.
		wrongTutorialAnswer(menu);
		assertFalse(shadowOf(vibrator).isVibrating());
		assertEquals(1, players[0]);
	}
}
