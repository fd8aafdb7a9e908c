/*
 * Callback that LicenseChecker uses to report each store request.
 */
package jp.co.cymevan.nekoatsume.net;

/**
 * Receives the store's answer to a request: whether it failed, and the data it returned.
 */
public interface RequestListener {
	void onResponse(RequestInfo info, ResponseData responseData);
}
