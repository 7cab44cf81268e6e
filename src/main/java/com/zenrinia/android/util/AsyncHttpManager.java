/*
 * Keeps one process-wide AsyncHttpClient in a static field; constructing the manager with a
 * Context attaches a PersistentCookieStore to that shared client, so every later getAsyncClient
 * caller sends and keeps those cookies.
 */
package com.zenrinia.android.util;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;

public class AsyncHttpManager {
	
	static private AsyncHttpClient async_client = new AsyncHttpClient();
	
	public AsyncHttpManager() {
		super();
	}
	
	public AsyncHttpManager(Context context) {
		Log.i("cookie", "manager context" + context.toString());
		

		PersistentCookieStore FileCookieStore = new PersistentCookieStore(context);
		AsyncHttpManager.async_client.setCookieStore(FileCookieStore);

	}
	
	/**
	 * Returns a fresh client that is not the shared one and does not get the cookie store set
	 * above.
	 */
	public AsyncHttpClient getAsyncClientNew() {
		return new AsyncHttpClient();
	}
	
	static public AsyncHttpClient getAsyncClient(){
		return AsyncHttpManager.async_client;
	}

}
