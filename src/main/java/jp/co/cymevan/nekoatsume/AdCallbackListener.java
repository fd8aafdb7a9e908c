/*
 * Records interstitial ad events as flags on the GActivity, which reads them elsewhere; nothing
 * here clears adListenerFailed or interstitialLoaded once set.
 */
package jp.co.cymevan.nekoatsume;

import com.google.android.gms.ads.AdListener;

class AdCallbackListener extends AdListener {
	final GActivity activity;

	AdCallbackListener(GActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAdClosed() {
		activity.fullscreenShown = false;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		activity.adListenerFailed = true;
	}

	@Override
	public void onAdLoaded() {
		activity.interstitialLoaded = true;
	}

}
