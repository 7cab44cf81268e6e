// Stand-in for the Facebook Android SDK 3.x class com.facebook.Session (no Facebook on this machine).
// A session belongs to one account of the stand-in graph (stubs/facebook-graph.json, shared with the
// stand-in Parse server). It is always granted publish_actions.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Session {
	private static Session activeSession;

	final JSONObject account;	// the account's record in the graph, null if the graph has no such account
	private boolean open;
	/**
	 * Granted from the start; the SDK grants publish_actions only once the user allows it.
	 */
	private final List<String> permissions = new ArrayList<String>(Arrays.asList("publish_actions"));
	/**
	 * Fixed 60 days (5,184,000,000 ms, too big for int, hence 60L) after construction; the SDK
	 * reads expiry from the token.
	 */
	private final Date expirationDate = new Date(System.currentTimeMillis() + 60L * 24 * 3600 * 1000);

	private Session(JSONObject account) {
		this.account = account;
		this.open = account != null;
	}

	/**
	 * Stand-in only (not an SDK member), for ParseFacebookUtils: opens a session for the account named
	 * by the system property facebook.account (default: the graph's first account), read from the graph
	 * file named by facebook.graph (default stubs/facebook-graph.json). An open session becomes the
	 * active one. If the graph holds no such account, the session returned is closed and none is active.
	 */
	public static Session openForConfiguredAccount() {
		JSONObject found = null;
		try {
			String path = System.getProperty("facebook.graph", "stubs/facebook-graph.json");
			JSONArray accounts = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8)).getJSONArray("accounts");
			String id = System.getProperty("facebook.account", accounts.getJSONObject(0).getString("id"));
			for (int i = 0; i < accounts.length(); i++) {
				if (id.equals(accounts.getJSONObject(i).getString("id"))) {
					found = accounts.getJSONObject(i);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException("Cannot read the stand-in Facebook graph", e);
		}
		Session s = new Session(found);
		activeSession = s.open ? s : null;
		return s;
	}

	/** Stand-in only: the account's Facebook id, or null when the graph has no such account. */
	public String getUserId() {
		return account == null ? null : account.optString("id");
	}

	public String getAccessToken() {
		return account == null ? null : account.optString("token");
	}

	public Date getExpirationDate() {
		return expirationDate;
	}

	boolean isOpenForRequests() {
		return open;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	/** There is no Facebook dialog to ask; the permissions are simply granted. */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
	}

	/** The stand-in never starts a Facebook activity, so no result is its own. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void closeAndClearTokenInformation() {
		open = false;
		if (activeSession == this) {
			activeSession = null;
		}
	}

	public static class NewPermissionsRequest {
		final List<String> permissions;

		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			this.permissions = permissions;
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}
}
