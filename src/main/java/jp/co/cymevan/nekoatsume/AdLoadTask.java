package jp.co.cymevan.nekoatsume;

/**
 * If no interstitial is loaded, this clears interstitialLoaded and requests one. Otherwise it sets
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
    if (!this.scene.activity.interstitialAd.isLoaded())
    {
      this.scene.activity.interstitialLoaded = false;
      this.scene.activity.interstitialAd.loadAd(this.scene.activity.adRequest);
    }
    else {
      this.scene.dialogIndex = 0;
    }
  }
}
