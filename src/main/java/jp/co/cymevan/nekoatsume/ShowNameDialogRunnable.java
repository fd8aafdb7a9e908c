/*
 * Creates a RenameDialog asking for a name, with Chinese labels when the scene's language is 0 and
 * English otherwise, pre-filled from pendingMessage; it replaces pendingRequest and is shown
 * through the activity's support fragment manager under the tag "tag".
 */
package jp.co.cymevan.nekoatsume;

class ShowNameDialogRunnable implements Runnable {
    final GameScene gameView;

    // コンストラクター
    ShowNameDialogRunnable(GameScene view){
    	this.gameView = view;
    }

    @Override
    public void run() {
    	
    	if(this.gameView.language == 0){
    		
    		//AlertDialogを生成
    		this.gameView.pendingRequest = new RenameDialog("请输入名字", this.gameView.pendingMessage, "取消", "确定", this.gameView.activity);
    		
        } else {
    		//AlertDialogを生成
    		this.gameView.pendingRequest = new RenameDialog("Enter a new name", this.gameView.pendingMessage, "Cancel", "Confirm", this.gameView.activity);
			
        }
    
    	this.gameView.pendingRequest.show(this.gameView.activity.getSupportFragmentManager(), "tag");    	
    }
}
