/*
 * Initialises Parse at process start with the application id, client key and server address read
 * from the manifest's meta-data. It then creates the HTTP manager, points the picture cache at an
 * images folder inside the app's cache directory, and passes the one-week duration to
 * UIUtils.cleanup. The friend lists are static, so they outlive every screen, and switching
 * accounts means clearing all three.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.parse.Parse;
import com.zenrinia.android.ultimatefriendtest.datastructure.Constants;
import com.zenrinia.android.ultimatefriendtest.datastructure.Friend;
import com.zenrinia.android.ultimatefriendtest.datastructure.UserInfo;
import com.zenrinia.android.util.AsyncHttpManager;
import com.zenrinia.android.util.UIUtils;
import com.zenrinia.android.util.UltimateFriendCache;

import java.util.ArrayList;

/**
 * Sets up Parse from the manifest's meta-data and holds the signed-in user's profile and the
 * friend lists that the login screen fills.
 */
public class UltimateFriendTestApplication extends Application {
	public UserInfo userInfo = new UserInfo();
	public static ArrayList<Friend> player_friend_list = new ArrayList<Friend>();
	public static ArrayList<Friend> invite_friend_list = new ArrayList<Friend>();
	private static ArrayList<Friend> all_friend_list = new ArrayList<Friend>();

	/**
	 * Returns the list object itself, so a caller that clears or fills it changes what every
	 * screen sees.
	 */
	public static ArrayList<Friend> get_all_friend_list() {
		return all_friend_list;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Bundle meta;
		try {
			// The GET_META_DATA flag is what makes metaData filled in; without it the three keys
			// below could not be read.
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			meta = info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is always installed, so this path means start-up cannot go on.
			throw new IllegalStateException(e);
		}
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId(meta.getString("com.parse.APPLICATION_ID"))
				.clientKey(meta.getString("com.parse.CLIENT_KEY"))
				.server(meta.getString("com.parse.SERVER_URL"))
				.build());
		new AsyncHttpManager(this);
		// This has to be set before any picture asks getCacheFileName for a path, because that
		// method joins this string into every file name.
		UltimateFriendCache.CACHE_DIRECTORY = getCacheDir().getAbsolutePath() + "/images";
		UIUtils.cleanup(this, Constants.CACHE_DURATION_ONE_WEEK);
	}
}
