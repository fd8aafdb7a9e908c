// Stand-in for the maio SDK (jp.maio.sdk.android): MaioAdsListener.
package jp.maio.sdk.android;

/**
 * Receives maio events on the main thread; an app overrides the ones it wants. A show runs
 * onOpenAd, onStartedAd, onFinishedAd, then onClosedAd.
 */
public abstract class MaioAdsListener {

	public void onInitialized() {
	}

	public void onChangedCanShow(String zoneId, boolean canShow) {
	}

	/** The ad's screen opened. */
	public void onOpenAd(String zoneId) {
	}

	/** The video started. */
	public void onStartedAd(String zoneId) {
	}

	/** The video ended after playTime of its duration seconds. */
	public void onFinishedAd(int playTime, boolean skipped, int duration, String zoneId) {
	}

	/** The user clicked through the ad. */
	public void onClickedAd(String zoneId) {
	}

	/** The ad's screen closed. */
	public void onClosedAd(String zoneId) {
	}

	public void onFailed(FailNotificationReason reason, String zoneId) {
	}
}
