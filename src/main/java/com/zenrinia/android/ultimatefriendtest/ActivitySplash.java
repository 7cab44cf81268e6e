/*
 * Shows the splash layout, then 500 ms later, through a Handler posted from onCreate, opens
 * ActivityGetStarted.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

public class ActivitySplash extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	setContentView(R.layout.splash_screen);

	doCheckLocal();
    }

    private void doCheckLocal() {

		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				goIntro();
			}
		}, 500);
    }

    private void goIntro() {
    	Intent mainIntent = new Intent(ActivitySplash.this, ActivityGetStarted.class);
    	ActivitySplash.this.startActivity(mainIntent);
    	// Finishing here removes the splash from the back stack, so Back from the next screen does
    	// not return to it.
    	ActivitySplash.this.finish();
	}

	@SuppressWarnings("unused")
	private void goMain() {
	}
}
