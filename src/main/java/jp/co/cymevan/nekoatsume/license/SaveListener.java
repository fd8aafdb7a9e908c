/*
 * Receives the result of LicenseChecker.check for one purchase.
 */
package jp.co.cymevan.nekoatsume.license;

import jp.co.cymevan.nekoatsume.net.ResponseData;

/**
 * Hears how LicenseChecker.check ended: saved is true when the purchase passed the check and the
 * store has consumed it.
 */
public interface SaveListener {
	void onSaved(ResponseData purchase, boolean saved);
}
