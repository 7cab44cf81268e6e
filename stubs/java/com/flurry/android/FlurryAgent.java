// Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent. There is no Flurry service here:
// sessions and events are not recorded or sent anywhere.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}
}
