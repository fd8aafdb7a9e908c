// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): AdListener.
package com.google.android.gms.ads;

/**
 * Receives an ad's events; an app overrides the ones it wants. Called on the main thread.
 */
public abstract class AdListener {

	/** A full-screen ad was closed and the app is back in front. */
	public void onAdClosed() {
	}

	/** A load failed; errorCode says why. */
	public void onAdFailedToLoad(int errorCode) {
	}

	/** A load finished and the ad can be shown. */
	public void onAdLoaded() {
	}
}
