// Stand-in for the Unity Ads SDK (com.unity3d.ads): UnityAds.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Video ads with one placement. initialize reports the placement ready on the main looper;
 * show plays it through (start, then finish as COMPLETED) and makes it ready again for the
 * next show. Showing before the placement is ready reports an error instead.
 */
public final class UnityAds {
	private static final String PLACEMENT_ID = "video";

	private static IUnityAdsListener listener;
	private static boolean ready;

	/** How a shown ad ended. */
	public enum FinishState {
		/**
		 * The SDK's FinishState also has ERROR and SKIPPED; here every shown ad ends COMPLETED.
		 */
		COMPLETED
	}

	/** Why a call failed. */
	public enum UnityAdsError {
		/**
		 * The SDK has more error kinds, such as NOT_INITIALIZED; this stub only reports
		 * SHOW_ERROR.
		 */
		SHOW_ERROR
	}

	private UnityAds() {
	}

	/** The stand-in plays on API 16 and above. */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= 16;
	}

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener, boolean testMode) {
		UnityAds.listener = listener;
		ready = false;
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				setReady();
			}
		});
	}

	public static boolean isReady() {
		return ready;
	}

	public static void show(Activity activity) {
		final IUnityAdsListener target = listener;
		if (target == null) {
			return;
		}
		if (!ready) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					target.onUnityAdsError(UnityAdsError.SHOW_ERROR, "placement " + PLACEMENT_ID + " is not ready");
				}
			});
			return;
		}
		ready = false;
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				target.onUnityAdsStart(PLACEMENT_ID);
				target.onUnityAdsFinish(PLACEMENT_ID, FinishState.COMPLETED);
				setReady();
			}
		});
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}

	private static void setReady() {
		ready = true;
		if (listener != null) {
			listener.onUnityAdsReady(PLACEMENT_ID);
		}
	}
}
