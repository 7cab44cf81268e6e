/*
 * Checks that tests run under the app's own Application class, and that the splash finishes itself
 * and opens the login screen with the Facebook button visible.
 */
package com.zenrinia.android.ultimatefriendtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The launcher's splash opens the login screen with its Facebook button. */
public class StartTest extends AppTestSupport {

	@Test
	public void launcherOpensLoginScreen() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof UltimateFriendTestApplication);
		ActivitySplash splash = start(ActivitySplash.class);
		ActivityGetStarted login = next(splash);
		assertTrue(splash.isFinishing());
		assertEquals(View.VISIBLE, login.findViewById(R.id.fbBtn).getVisibility());
	}
}
