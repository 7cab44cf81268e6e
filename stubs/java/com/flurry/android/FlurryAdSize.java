// Stand-in for Flurry's enum com.flurry.android.FlurryAdSize.
package com.flurry.android;

public enum FlurryAdSize {
	BANNER_BOTTOM
}
