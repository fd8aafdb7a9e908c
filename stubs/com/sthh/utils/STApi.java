// Stand-in for the STApi analytics SDK (com.sthh.utils.STApi).
package com.sthh.utils;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Session analytics: counts launches and logs how long each foreground session lasted.
 */
public final class STApi {
	private static final String TAG = "STApi";

	private static int launches;
	private static long resumedAt = -1;

	private STApi() {
	}

	public static void onCreate(Activity activity) {
		launches++;
		Log.i(TAG, "launch " + launches + ": " + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		resumedAt = SystemClock.elapsedRealtime();
	}

	public static void onPause(Activity activity) {
		if (resumedAt >= 0) {
			Log.i(TAG, "session of " + (SystemClock.elapsedRealtime() - resumedAt) + " ms");
			resumedAt = -1;
		}
	}
}
