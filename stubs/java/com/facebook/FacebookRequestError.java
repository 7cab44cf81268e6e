// Stand-in for the Facebook Android SDK 3.x class com.facebook.FacebookRequestError.
package com.facebook;

public class FacebookRequestError {
	private final String message;

	FacebookRequestError(String message) {
		this.message = message;
	}

	public String getErrorMessage() {
		return message;
	}
}
