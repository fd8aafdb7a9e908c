/*
 * Unity Ads callback that marks the activity's adFinished flag both when an ad finishes, whatever
 * its FinishState, and when an error is reported; ready and start events are ignored, so the flag
 * only moves to true here.
 */
package jp.co.cymevan.nekoatsume;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

class UnityAdsListener implements IUnityAdsListener {

	final GameScene gameView; 

    // コンストラクター
    UnityAdsListener(GameScene view){
    	this.gameView = view;
    }

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		gameView.activity.adFinished = true;
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState  result) {
		gameView.activity.adFinished = true;
	}

	@Override
	public void onUnityAdsReady(String placementId) {
	}

	@Override
	public void onUnityAdsStart(String placementId) {
	}
}
