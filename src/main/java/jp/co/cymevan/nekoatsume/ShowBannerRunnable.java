package jp.co.cymevan.nekoatsume;

import android.view.View;

class ShowBannerRunnable implements Runnable {

    final GameScene gameView;

    // コンストラクター
    ShowBannerRunnable(GameScene view){
    	this.gameView = view;
    }
    
	@Override
	public void run() {

		// This touches a view, so it must run on the UI thread. bannerHidden is false while the banner
		// is visible.
		this.gameView.activity.bannerContainer.setVisibility(View.VISIBLE);
		
		this.gameView.bannerHidden = false;
	}
}
