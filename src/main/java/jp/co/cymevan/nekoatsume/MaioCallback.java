package jp.co.cymevan.nekoatsume;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAdsListener;

/**
 * Only records outcomes on the activity. onFinishedAd, onClickedAd, onClosedAd and onFailed all
 * set adFinished, and onFailed also stores the reason in adFailReason.
 */
class MaioCallback extends MaioAdsListener
{
  final GameScene scene;

  MaioCallback(GameScene gameScene)
  {
    this.scene = gameScene; }

  public void onInitialized() {
  }

  public void onChangedCanShow(String id, boolean canShow) {
  }

  public void onOpenAd(String id) {
  }

  public void onStartedAd(String id) {
  }

  public void onFinishedAd(int playTime, boolean skipped, int duration, String id) {
    this.scene.activity.adFinished = true; } 
  public void onClickedAd(String id) { this.scene.activity.adFinished = true; } 
  public void onClosedAd(String id) { this.scene.activity.adFinished = true; } 
  public void onFailed(FailNotificationReason reason, String id) { this.scene.activity.adFinished = true; this.scene.activity.adFailReason = reason; }

}
