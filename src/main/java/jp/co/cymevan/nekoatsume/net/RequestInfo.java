/*
 * Holds the store's response code for one request.
 */
package jp.co.cymevan.nekoatsume.net;

/**
 * The outcome of a store request: the store's response code, 0 for success.
 */
public class RequestInfo {
	public final int responseCode;

	public RequestInfo(int responseCode) {
		this.responseCode = responseCode;
	}

	public boolean isError() {
		// Any non-zero code counts as an error, including those LicenseChecker creates itself.
		return responseCode != 0;
	}
}
