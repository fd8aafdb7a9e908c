package jp.co.cymevan.nekoatsume;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

/**
 * Both error and finish set adFinished, so anything waiting on it proceeds whether or not the ad
 * played.
 */
class UnityAdsListener implements IUnityAdsListener {

	final GameScene gameView; 

    // コンストラクター
    UnityAdsListener(GameScene view){
    	this.gameView = view;
    }

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError arg0, String arg1) {
		gameView.activity.adFinished = true;
	}

	@Override
	public void onUnityAdsFinish(String arg0, UnityAds.FinishState  arg1) {
		gameView.activity.adFinished = true;
	}

	@Override
	public void onUnityAdsReady(String arg0) {
	}

	@Override
	public void onUnityAdsStart(String arg0) {
	}
}
