// Stand-in for the Facebook Android SDK 3.x class com.facebook.Request. There is no Graph API here:
// "me" is answered from the session's account in the stand-in graph, a "me/photos" POST is kept in
// Request.executed (for a test to read) and succeeds, anything else answers an error.
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class Request {
	/** Stand-in only: every request run so far, in order (a test's window on what was posted). */
	public static final List<Request> executed = Collections.synchronizedList(new ArrayList<Request>());

	final Session session;
	public final String graphPath;
	public final Bundle parameters;
	public final HttpMethod httpMethod;
	final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static RequestAsyncTask executeMeRequestAsync(Session session, final GraphUserCallback callback) {
		Request me = new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted(response.user, response);
			}
		});
		RequestAsyncTask task = new RequestAsyncTask(me);
		task.execute();
		return task;
	}

	Response run() {
		executed.add(this);
		if (session == null || !session.isOpenForRequests()) {
			return new Response(new FacebookRequestError("The Facebook session is not open."), null);
		}
		if (graphPath.equals("me") && httpMethod == HttpMethod.GET) {
			return new Response(null, new AccountUser(session.account));
		}
		if (graphPath.equals("me/photos") && httpMethod == HttpMethod.POST) {
			return new Response(null, null);
		}
		return new Response(new FacebookRequestError("The stand-in graph does not answer " + httpMethod + " " + graphPath), null);
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private static class AccountUser implements GraphUser {
		private final JSONObject record;

		AccountUser(JSONObject record) {
			this.record = record;
		}

		public String getId() {
			return record.optString("id");
		}

		public String getName() {
			return record.optString("name");
		}

		public Object getProperty(String name) {
			return record.opt(name);
		}
	}
}
