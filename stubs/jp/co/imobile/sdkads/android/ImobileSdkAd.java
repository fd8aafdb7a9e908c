// Stand-in for the i-mobile ad SDK (jp.co.imobile.sdkads.android): ImobileSdkAd.
package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Full-screen ad spots. A spot is registered, then started (which loads its ad); showAd shows
 * a started spot's ad, which the stand-in logs as shown and closed, and otherwise logs that
 * the spot is not ready. activityDestroy forgets every spot.
 */
public final class ImobileSdkAd {
	private static final String TAG = "ImobileSdkAd";

	private static final Set<String> registeredSpots = new HashSet<String>();
	private static final Set<String> startedSpots = new HashSet<String>();

	private ImobileSdkAd() {
	}

	public static void registerSpotFullScreen(Activity activity, String publisherId, String mediaId, String spotId) {
		registeredSpots.add(spotId);
	}

	public static void start(String spotId) {
		if (registeredSpots.contains(spotId)) {
			startedSpots.add(spotId);
		}
	}

	public static void showAd(Activity activity, String spotId) {
		if (startedSpots.contains(spotId)) {
			Log.i(TAG, "full-screen ad shown and closed: " + spotId);
		} else {
			Log.w(TAG, "spot not ready: " + spotId);
		}
	}

	public static void activityDestroy() {
		registeredSpots.clear();
		startedSpots.clear();
	}
}
