// Stand-in for Flurry's com.flurry.android.FlurryAds. There is no ad server: every fetch reports to the
// listener that no ad came, and nothing is ever displayed.
package com.flurry.android;

import android.content.Context;
import android.view.ViewGroup;

public class FlurryAds {
	private static FlurryAdListener listener;

	public static void setAdListener(FlurryAdListener adListener) {
		listener = adListener;
	}

	public static void fetchAd(Context context, String adSpace, ViewGroup container, FlurryAdSize size) {
		if (listener != null) {
			listener.spaceDidFailToReceiveAd(adSpace);
		}
	}

	public static void displayAd(Context context, String adSpace, ViewGroup container) {
	}
}
