package jp.co.cymevan.nekoatsume;

import android.view.View;

class HideBannerRunnable implements Runnable {

    final GameScene gameView;

    // コンストラクター
    HideBannerRunnable(GameScene view){
    	this.gameView = view;
    }
    
	@Override
	public void run() {

		// This touches a view, so it must run on the UI thread. bannerHidden is true while the banner
		// is hidden.
		this.gameView.activity.bannerContainer.setVisibility(View.GONE);
		
		this.gameView.bannerHidden = true;
	}
}
