/*
 * Handles a network response for GActivity. An error sets pendingState to 2, while success grants
 * coins from the body, runs licenseChecker with saveListener and sets pendingState to 1.
 * waitingResult is cleared in both cases.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.nekoatsume.net.RequestInfo;
import jp.co.cymevan.nekoatsume.net.RequestListener;
import jp.co.cymevan.nekoatsume.net.ResponseData;

class RequestCallback implements RequestListener {
	final GActivity activity;

	RequestCallback(GActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(RequestInfo info, ResponseData responseData) {
		if (info.isError()) {
			activity.pendingState = 2;
			activity.waitingResult = false;
		}
		else {
			activity.gameView.grantBshopCoins(responseData.getBody());
			activity.licenseChecker.check(responseData, activity.saveListener);
			activity.pendingState = 1;
			activity.waitingResult = false;
		}
	}

}
