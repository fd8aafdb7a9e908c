/*
 * Listens for the outcome of LicenseChecker.start and turns it into the activity's storeDisabled
 * flag.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.net.RequestInfo;
import jp.co.cymevan.nekoatsume.net.RequestListener;
import jp.co.cymevan.nekoatsume.net.ResponseData;

/**
 * Hears whether the store's billing service could be started. Without it the store button is
 * hidden.
 */
class LicenseCallback implements RequestListener {
	final GActivity activity;

	LicenseCallback(GActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(RequestInfo info, ResponseData responseData) {
		// A non-zero code, such as billing being unsupported, disables the store, and 0 enables it
		// again. responseData is always null here.
		activity.storeDisabled = info.isError();
	}
}
