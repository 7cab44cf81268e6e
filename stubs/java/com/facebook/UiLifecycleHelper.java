// Stand-in for the Facebook Android SDK 3.x class com.facebook.UiLifecycleHelper. The app forwards
// only onSaveInstanceState to it, and the stand-in session has no state of its own to save, so the
// callback is never called and nothing is kept.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class UiLifecycleHelper {
	public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
	}

	public void onSaveInstanceState(Bundle outState) {
	}
}
