// Stand-in for the maio SDK (jp.maio.sdk.android): FailNotificationReason.
package jp.maio.sdk.android;

/**
 * Why a zone could not play, as passed to MaioAdsListener.onFailed.
 */
public enum FailNotificationReason {
	/** The zone has no ad to show right now. */
	AD_STOCK_OUT
}
