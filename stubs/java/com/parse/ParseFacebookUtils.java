// Stand-in for com.parse.ParseFacebookUtils of the Parse Android SDK 1.x (Facebook SDK 3.x flavour).
// Logs in to the real Parse SDK with authData from the stand-in Facebook session (com.facebook.Session).
package com.parse;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import bolts.Continuation;
import bolts.Task;

public class ParseFacebookUtils {

	/**
	 * Opens the stand-in session for the configured account and logs in to Parse with it. An account
	 * the stand-in graph does not hold cancels the login: the callback gets (null, null). The callback
	 * runs on the main thread. The stand-in session has every permission, so the list is not used.
	 */
	public static void logIn(Collection<String> permissions, Activity activity, int activityCode, final LogInCallback callback) {
		Session session = Session.openForConfiguredAccount();
		if (session.getUserId() == null) {
			Task.UI_THREAD_EXECUTOR.execute(new Runnable() {
				public void run() {
					callback.done(null, null);
				}
			});
			return;
		}
		SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		iso.setTimeZone(TimeZone.getTimeZone("UTC"));
		Map<String, String> authData = new HashMap<String, String>();
		authData.put("id", session.getUserId());
		authData.put("access_token", session.getAccessToken());
		authData.put("expiration_date", iso.format(session.getExpirationDate()));
		ParseUser.logInWithInBackground("facebook", authData).continueWith(new Continuation<ParseUser, Void>() {
			public Void then(Task<ParseUser> task) {
				Exception e = task.getError();
				if (e == null) {
					callback.done(task.getResult(), null);
				} else {
					callback.done(null, e instanceof ParseException ? (ParseException) e : new ParseException(e));
				}
				return null;
			}
		}, Task.UI_THREAD_EXECUTOR);
	}

	public static boolean isLinked(ParseUser user) {
		return user.isLinked("facebook");
	}

	/** The active session, else (a user signed in on an earlier run) one opened for the configured account. */
	public static Session getSession() {
		Session session = Session.getActiveSession();
		return session != null ? session : Session.openForConfiguredAccount();
	}

	// These two do nothing: the stand-in token never changes, so there is no newer session data to
	// save, and logIn answers without starting a Facebook activity, so there is no result to finish.
	public static void saveLatestSessionData(ParseUser user) {
	}

	public static void finishAuthentication(int requestCode, int resultCode, Intent data) {
	}
}
