/*
 * An Activity subclass with no fields or methods of its own.
 */
package com.zenrinia.android.ultimatefriendtest;

import android.app.Activity;

public class ActivitySelectMutualFriend  extends Activity {

}
