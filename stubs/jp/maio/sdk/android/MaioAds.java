// Stand-in for the maio SDK (jp.maio.sdk.android): MaioAds.
package jp.maio.sdk.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Video ads. init reports onInitialized on the main looper, after which every zone can show.
 * show plays the zone's video through (opened, started, finished unskipped, closed), during
 * which that zone cannot show; canShow changes are reported through onChangedCanShow.
 * Showing a zone that cannot show reports onFailed.
 */
public final class MaioAds {
	private static final int VIDEO_SECONDS = 15;

	private static MaioAdsListener listener;
	private static boolean initialized;
	private static String playingZone;

	private MaioAds() {
	}

	public static void init(Activity activity, String mediaId, MaioAdsListener listener) {
		MaioAds.listener = listener;
		initialized = false;
		playingZone = null;
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				initialized = true;
				MaioAds.listener.onInitialized();
			}
		});
	}

	public static boolean canShow(String zoneId) {
		return initialized && !zoneId.equals(playingZone);
	}

	public static void show(final String zoneId) {
		final MaioAdsListener target = listener;
		if (target == null) {
			return;
		}
		if (!canShow(zoneId)) {
			mainHandler().post(new Runnable() {
				@Override
				public void run() {
					target.onFailed(FailNotificationReason.AD_STOCK_OUT, zoneId);
				}
			});
			return;
		}
		playingZone = zoneId;
		// All of a show's events arrive in one main-looper task and nothing is played, whereas the
		// maio SDK opens its ad screen and reports them as the video runs.
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				target.onChangedCanShow(zoneId, false);
				target.onOpenAd(zoneId);
				target.onStartedAd(zoneId);
				target.onFinishedAd(VIDEO_SECONDS, false, VIDEO_SECONDS, zoneId);
				target.onClosedAd(zoneId);
				playingZone = null;
				target.onChangedCanShow(zoneId, true);
			}
		});
	}

	private static Handler mainHandler() {
		return new Handler(Looper.getMainLooper());
	}
}
