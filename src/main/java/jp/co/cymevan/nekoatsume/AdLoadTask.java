package jp.co.cymevan.nekoatsume;

/**
 * If no interstitial is loaded, this clears adRequested and requests one. Otherwise it sets
 * dialogIndex to 0.
 */
class AdLoadTask
  implements Runnable
{
  final GameScene scene;

  AdLoadTask(GameScene gameScene)
  {
    this.scene = gameScene;
  }

  public void run()
  {
    if (!this.scene.activity.interstitial.isLoaded())
    {
      this.scene.activity.adRequested = false;
      this.scene.activity.interstitial.loadAd(this.scene.activity.adRequest);
    }
    else {
      this.scene.dialogIndex = 0;
    }
  }
}
