/*
 * Declares an Activity subclass with no members, so it behaves as a plain Activity.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;

public class ActivityGetStarted2 extends Activity {
}
