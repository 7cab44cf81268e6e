/*
 * Declares an Activity subclass with no members of its own, so it behaves as a plain Activity.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;

public class ActivityMain extends Activity {
}
