// Stand-in for the maio SDK (jp.maio.sdk.android): MaioAdsListener.
package jp.maio.sdk.android;

/**
 * Receives maio events on the main thread; an app overrides the ones it wants. The SDK ships
 * a, b, c and d under these short names; in this stand-in a is "opened", b "started",
 * c "clicked" and d "closed". A show runs a, b, onFinishedAd, then d.
 */
public abstract class MaioAdsListener {

	public void onInitialized() {
	}

	public void onChangedCanShow(String zoneId, boolean canShow) {
	}

	/** The ad's screen opened. */
	public void a(String zoneId) {
	}

	/** The video started. */
	public void b(String zoneId) {
	}

	/** The video ended after playTime of its duration seconds. */
	public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
	}

	/** The user clicked through the ad. */
	public void c(String zoneId) {
	}

	/** The ad's screen closed. */
	public void d(String zoneId) {
	}

	public void onFailed(FailNotificationReason reason, String zoneId) {
	}
}
