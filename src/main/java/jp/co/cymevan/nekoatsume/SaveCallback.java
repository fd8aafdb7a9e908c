/*
 * Listens for the outcome of LicenseChecker.check and closes the store when a purchase could not
 * be consumed.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.license.SaveListener;
import jp.co.cymevan.nekoatsume.net.ResponseData;

/**
 * Hears how the check of a delivered purchase ended. A purchase that fails the check is not
 * consumed and stays with the store, so the store is closed for the rest of the run.
 */
class SaveCallback implements SaveListener {
	final GActivity activity;

	SaveCallback(GActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSaved(ResponseData purchase, boolean saved) {
		// A successful save leaves storeDisabled as it was, so nothing here ever opens the store
		// again.
		if (!saved) {
			activity.storeDisabled = true;
		}
	}
}
