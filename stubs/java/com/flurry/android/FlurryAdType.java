// Stand-in for Flurry's enum com.flurry.android.FlurryAdType (the app only receives it as a parameter).
package com.flurry.android;

public enum FlurryAdType {
	WEB_BANNER
}
