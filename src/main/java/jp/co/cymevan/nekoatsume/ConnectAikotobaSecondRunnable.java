/*
 * Replaces the scene's brochureRequest with a fresh HttpTask, flags it running before execute, and
 * starts it on brochureUrl with the "aikotoba_connect" argument.
 */
package jp.co.cymevan.nekoatsume;

class ConnectAikotobaSecondRunnable implements Runnable {

	final GameScene gameView;

    // コンストラクター
    ConnectAikotobaSecondRunnable(GameScene view){
    	this.gameView = view;
    }
    
	@Override
	public void run() {
		 gameView.brochureRequest = new HttpTask();
		 gameView.brochureRequest.running = true;
		 gameView.brochureRequest.execute(gameView.brochureUrl, "aikotoba_connect");
	}
}
