// Stand-in for the Facebook Android SDK 3.x class com.facebook.Response (the answer to one Request).
package com.facebook;

import com.facebook.model.GraphUser;

public class Response {
	private final FacebookRequestError error;
	final GraphUser user;	// set for the "me" request

	Response(FacebookRequestError error, GraphUser user) {
		this.error = error;
		this.user = user;
	}

	public FacebookRequestError getError() {
		return error;
	}
}
