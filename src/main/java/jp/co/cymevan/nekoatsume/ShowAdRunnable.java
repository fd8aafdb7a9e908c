/*
 * Shows one full-screen ad: the ImobileSdkAd spot when adsLoaded, otherwise the Google
 * interstitial if it has loaded; either sets fullscreenShown and adFlowEnded and clears
 * brochureWaiting. With neither available, brochureWaiting stays true and adFlowEnded is
 * untouched. The five scene flags at the end are cleared in every case.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.imobile.sdkads.android.ImobileSdkAd;

class ShowAdRunnable implements Runnable {
    final GameScene gameView;

    // コンストラクター
    ShowAdRunnable(GameScene view){
    	this.gameView = view;
    }
   
	@Override
	public void run() {
		gameView.brochureWaiting = true;
		
     	if(gameView.activity.adsLoaded){
     		gameView.activity.fullscreenShown = true;
			ImobileSdkAd.showAd(gameView.activity, "YOUR_IMOBILE_SPOT_ID");
     		gameView.brochureWaiting = false;
     		
     		gameView.adFlowEnded = true;
     	}else if(gameView.activity.interstitialAd.isLoaded()){
 			gameView.activity.fullscreenShown = true;
 			gameView.activity.interstitialAd.show();
    		gameView.brochureWaiting = false;
    		
    		gameView.adFlowEnded = true;
     	}
     	
	   	gameView.isDebug = false;

	   	gameView.adShowing = false;
	   	gameView.campaignMode = false;
	   	
	   	gameView.dialogReady = false;
	   	
	   	gameView.dialogDone = false;
	}
}
