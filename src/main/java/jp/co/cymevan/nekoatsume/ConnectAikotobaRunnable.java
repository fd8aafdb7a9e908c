/*
 * Replaces the scene's campaignRequest with a fresh HttpTask, flags it running before execute, and
 * starts it on campaignUrl with the "aikotoba_connect" argument.
 */
package jp.co.cymevan.nekoatsume;

class ConnectAikotobaRunnable implements Runnable {

	final GameScene gameView;

    // コンストラクター
    ConnectAikotobaRunnable(GameScene view){
    	this.gameView = view;
    }
    
	@Override
	public void run() {
		 gameView.campaignRequest = new HttpTask();
		 gameView.campaignRequest.running = true;
		 gameView.campaignRequest.execute(gameView.campaignUrl, "aikotoba_connect");
	}
}
