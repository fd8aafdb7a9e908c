package jp.co.cymevan.nekoatsume;

class InitEventRunnable implements Runnable{
    final GameScene gameView;

    // コンストラクター
    InitEventRunnable(GameScene view){
    	this.gameView = view;
    }
    @Override
    public void run() {	// イベントラン初期化
            // The loop steps at least once and stops only when the state returns to 0.
            if (this.gameView.restarting == false) {
            	this.gameView.eventRunner.loadEntry("evt00_data", "ENTRY_00_INIT");
            	
            	// 状態が0に戻るまでイベントを進める
            	do {
                    this.gameView.eventRunner.step();
            	} while ( this.gameView.eventRunner.getStatus() != 0 );
			}
        // assetsPending is cleared whether or not the init event ran.
        this.gameView.assetsPending = false;
    }
}
