// Stand-in for the Facebook Android SDK 3.x interface com.facebook.model.GraphUser.
package com.facebook.model;

public interface GraphUser {
	String getId();

	String getName();

	/** A field of the account's record in the stand-in graph (e.g. "gender"), or null. */
	Object getProperty(String name);
}
