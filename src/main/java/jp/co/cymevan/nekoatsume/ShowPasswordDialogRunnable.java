/*
 * Creates a RenameDialog asking for a password, with Chinese labels when the scene's language is 0
 * and English otherwise and a send label in place of confirm, pre-filled from pendingMessage; it
 * replaces pendingRequest and is shown under the tag "tag".
 */
package jp.co.cymevan.nekoatsume;

class ShowPasswordDialogRunnable implements Runnable {

   
    final GameScene gameView;

    // コンストラクター
    ShowPasswordDialogRunnable(GameScene view){
    	this.gameView = view;
    }

    @Override
    public void run() {
    		
    	if(this.gameView.language == 0){
    		
    		//AlertDialogを生成
    		this.gameView.pendingRequest = new RenameDialog("请输入口令", this.gameView.pendingMessage, "取消", "发送", this.gameView.activity);
    		
        } else {
        	//AlertDialogを生成
    		this.gameView.pendingRequest = new RenameDialog("Input the password.", this.gameView.pendingMessage, "Cancel", "Send", this.gameView.activity);

        }
    	
    	this.gameView.pendingRequest.show(this.gameView.activity.getSupportFragmentManager(), "tag");    	
    }
	
}
