package com.zenrinia.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings ("soundOn", "vibrationOn"); a key never set reads as "".
 */
public class SharedPreferencesManager {
	private SharedPreferences mPrefs;

	public SharedPreferencesManager(Context context) {
		// There is one private preferences file for the whole app.
		mPrefs = context.getSharedPreferences("ultimatefriendtest", Context.MODE_PRIVATE);
	}

	public String get(String key) {
		return mPrefs.getString(key, "");
	}

	public void set(String key, String value) {
		// commit writes synchronously on the calling thread, and its result is ignored.
		mPrefs.edit().putString(key, value).commit();
	}
}
