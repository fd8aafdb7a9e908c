// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads): InterstitialAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A full-screen ad. loadAd loads one and reports onAdLoaded on the main looper; show uses it up,
 * "shows" it and reports onAdClosed, after which isLoaded is false until the next load.
 */
public final class InterstitialAd {
	private static final String TAG = "InterstitialAd";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void loadAd(AdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (listener != null) {
					listener.onAdLoaded();
				}
			}
		});
	}

	/** Shows the loaded ad; with none loaded it only logs, as the SDK does. */
	public void show() {
		if (!loaded) {
			Log.w(TAG, "show() called before an ad was loaded: " + adUnitId);
			return;
		}
		// The SDK opens a full-screen activity and reports closing when the user dismisses it;
		// here the ad closes on the next main-looper turn, with no onAdOpened.
		loaded = false;
		Log.i(TAG, "interstitial shown and closed: " + adUnitId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdClosed();
				}
			}
		});
	}
}
