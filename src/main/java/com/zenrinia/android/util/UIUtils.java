/*
 * Static helpers for the UI: dp-to-pixel conversion, swapping two views' visibility, copying a
 * Parse game record and its three linked user records into parcel objects, shortening a full name
 * to a first name plus initial, and deleting old files from the cache directory once per process.
 * The methods share no state except the flag that limits cleanup to a single run.
 */
package com.zenrinia.android.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;

import com.zenrinia.android.ultimatefriendtest.datastructure.FbFriendPoolParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.GameParcel;
import com.zenrinia.android.ultimatefriendtest.datastructure.UsersParcel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.parse.ParseObject;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;

public class UIUtils {

    public UIUtils() {
	}
    
	/**
	 * This converts dp unit to equivalent device specific value in pixels.
	 * 
	 * @param dp      A value in dp(Device independent pixels) unit. Which we need to convert into pixels.
	 * @param context Context to get resources and device specific display metrics.
	 * @return 		  A float value to represent px equivalent to dp depending on device density.
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Example: densityDpi 240 gives 240 / 160 = 1.5, so 10 dp becomes 15 px; dividing by 160f
	    // keeps a density such as 213 from being truncated by integer division.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/**
	 * gone_type is passed straight to setVisibility for to_hide, letting the caller choose between
	 * invisible and gone; either view may be null and is then skipped.
	 */
	public static void toggle_view(View to_hide, View to_show, int gone_type) {

		if (to_hide != null) {
			to_hide.setVisibility(gone_type);
		}
		if (to_show != null) {
			to_show.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * The fbFriendPool array and the challenger, user and userTurn pointers must all be present,
	 * or the chained calls below throw NullPointerException.
	 */
	public static GameParcel getGame(ParseObject mTurn) {
		ParseObject parseGame = mTurn;
		final GameParcel game = new GameParcel();

		// Get fbFriendPool array from Json
		JSONArray jsonFbFriendPool = parseGame.getJSONArray("fbFriendPool");

		// Use Gson to parse the jsonfbFriendPool array
		Gson gson = new Gson();
		// The anonymous TypeToken subclass captures the generic type
		// ArrayList<FbFriendPoolParcel>, so Gson builds list elements of that class rather than
		// generic maps.
		Type fbFriendPoolCollectionType = new TypeToken<ArrayList<FbFriendPoolParcel>>() {
		}.getType();

		ArrayList<FbFriendPoolParcel> mFbFriendPoolParcel = 
				gson.fromJson(jsonFbFriendPool.toString(),fbFriendPoolCollectionType);

		// Java child Parsel object creation
		UsersParcel challenger = new UsersParcel();
		UsersParcel user = new UsersParcel();
		UsersParcel userTurn = new UsersParcel();

		// challenger parsel
		challenger.objectId = parseGame.getParseObject("challenger").getObjectId();
		challenger.username = parseGame.getParseObject("challenger").getString("username");
		// Number fields are copied only when present, leaving the parcel's default otherwise; the
		// Integer cast throws ClassCastException if Parse returns another Number type such as Long
		// or Double.
		if (parseGame.getParseObject("challenger").getNumber("bombCount") != null) {
		challenger.bombCount = (Integer) parseGame.getParseObject("challenger").getNumber("bombCount");}
		challenger.fbId = parseGame.getParseObject("challenger").getString("fbId");
		challenger.gender = parseGame.getParseObject("challenger").getString("gender");
		// Parse's getBoolean returns false for a missing key, so absent flags read as false.
		challenger.hasReviewApp = parseGame.getParseObject("challenger").getBoolean("hasReviewApp");
		challenger.hasWatchFeaturedVideo = parseGame.getParseObject("challenger").getBoolean("hasWatchFeaturedVideo");
		challenger.isAdFree = parseGame.getParseObject("challenger").getBoolean("isAdFree");
		challenger.name = parseGame.getParseObject("challenger").getString("name");
		if (parseGame.getParseObject("challenger").getNumber("sumCoins") != null) {
		challenger.sumCoins = (Integer) parseGame.getParseObject("challenger").getNumber("sumCoins");}

		// user parsel
		user.objectId = parseGame.getParseObject("user").getObjectId();
		user.username = parseGame.getParseObject("user").getString("username");
		if (parseGame.getParseObject("user").getNumber("bombCount") != null) {
		user.bombCount = (Integer) parseGame.getParseObject("user").getNumber("bombCount");}
		user.fbId = parseGame.getParseObject("user").getString("fbId");
		user.gender = parseGame.getParseObject("user").getString("gender");
		user.hasReviewApp = parseGame.getParseObject("user").getBoolean("hasReviewApp");
		user.hasWatchFeaturedVideo = parseGame.getParseObject("user").getBoolean("hasWatchFeaturedVideo");
		user.isAdFree = parseGame.getParseObject("user").getBoolean("isAdFree");
		user.name = parseGame.getParseObject("user").getString("name");
		if (parseGame.getParseObject("user").getNumber("sumCoins") != null) {
		user.sumCoins = (Integer) parseGame.getParseObject("user").getNumber("sumCoins");}

		// userTurn parsel
		userTurn.objectId = parseGame.getParseObject("userTurn").getObjectId();
		userTurn.username = parseGame.getParseObject("userTurn").getString("username");
		if (parseGame.getParseObject("userTurn").getNumber("bombCount") != null) {
		userTurn.bombCount = (Integer) parseGame.getParseObject("userTurn").getNumber("bombCount");}
		userTurn.fbId = parseGame.getParseObject("userTurn").getString("fbId");
		userTurn.gender = parseGame.getParseObject("userTurn").getString("gender");
		userTurn.hasReviewApp = parseGame.getParseObject("userTurn").getBoolean("hasReviewApp");
		userTurn.hasWatchFeaturedVideo = parseGame.getParseObject("userTurn").getBoolean("hasWatchFeaturedVideo");
		userTurn.isAdFree = parseGame.getParseObject("userTurn").getBoolean("isAdFree");
		userTurn.name = parseGame.getParseObject("userTurn").getString("name");
		if (parseGame.getParseObject("userTurn").getNumber("sumCoins") != null) {
		userTurn.sumCoins = (Integer) parseGame.getParseObject("userTurn").getNumber("sumCoins");}

		

		// Global GameParcel object creation
		game.objectId = parseGame.getObjectId();
		game.challenger = challenger;
		game.challengerId = parseGame.getString("challengerId");
		game.fbFriendPool = mFbFriendPoolParcel;
		game.isGameOver = parseGame.getBoolean("isGameOver");
		game.maxRounds = (Integer) parseGame.getNumber("maxRounds");
		game.selectedLikes = parseGame.getString("selectedLikes");
		game.user = user;
		game.userId = parseGame.getString("userId");
		game.userTurn = userTurn;
		return game;
	}
	
	/**
	 * Splits on single spaces and keeps the first word plus the first letter of the second, so
	 * "Alex Smith" becomes "Alex S" and "Mary Ann Lee" becomes "Mary A"; a one-word name is
	 * returned unchanged.
	 */
	public static String name_truncate(String fullname) {
		String trunc_name;
		
		// Truncate name for the TextViews.
		String[] separated = fullname.split(" ");
		if (separated.length > 1) {
			String separated_1 = separated[0].trim();
			String separated_2 = separated[1].trim();
			// Two spaces between words leave an empty second part, and substring(0, 1) then throws
			// StringIndexOutOfBoundsException.
			String shorten_2 = separated_2.substring(0, 1);
			trunc_name = separated_1 + " " + shorten_2;
		} else {
			trunc_name = fullname;
		}
		
		return trunc_name;
	}

	/**
	 * Process-wide flag set before the scan, so a failed or partial cleanup is not retried until
	 * the process restarts.
	 */
	private static boolean mHasCleaned = false;

	/**
	 * This will clean up the files in the caching that are older than the given age.
	 * Runs only once per process.
	 */
	public static void cleanup(Context context, long age) {
		
		if (mHasCleaned) return;
		mHasCleaned = true;
		
		try {
			String cache_dir = UltimateFriendCache.CACHE_DIRECTORY;
			File fdir = new File(cache_dir);
			
			String[] files = fdir.list();
			// File.list returns null when the directory does not exist or cannot be read, so there
			// is nothing to delete.
			if(files == null) return;
			
			for(String file : files) {
				File f = new File(new StringBuilder(cache_dir).append('/').append(file).toString());
				// With age 86400000 ms, one day, a file last modified more than a day ago is
				// deleted; results of delete are not checked, so undeletable files simply remain.
				if(System.currentTimeMillis() > f.lastModified() + age) {
					f.delete();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}
}
