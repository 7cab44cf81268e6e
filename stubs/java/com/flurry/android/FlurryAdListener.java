// Stand-in for Flurry's interface com.flurry.android.FlurryAdListener, with exactly the 9 methods the
// app's activities implement.
package com.flurry.android;

public interface FlurryAdListener {
	void spaceDidReceiveAd(String adSpace);

	void spaceDidFailToReceiveAd(String adSpace);

	void onAdClicked(String adSpace);

	void onAdOpened(String adSpace);

	void onAdClosed(String adSpace);

	void onApplicationExit(String adSpace);

	boolean shouldDisplayAd(String adSpace, FlurryAdType type);

	void onRenderFailed(String adSpace);

	void onVideoCompleted(String adSpace);
}
