// Stand-in for Google Analytics Android SDK v3's com.google.analytics.tracking.android.EasyTracker.
// There is no analytics service here: nothing is kept or sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public void set(String key, String value) {
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
