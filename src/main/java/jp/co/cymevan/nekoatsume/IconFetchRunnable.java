/*
 * A runnable that starts an HttpFetchTask for one icon url and stores it on the loader so its
 * bytes can be polled.
 */
package jp.co.cymevan.nekoatsume;

/**
 * Fetches one app icon (the CampaignLoader's url) as bytes. busy is set before the task starts, so
 * poll waits for the answer.
 */
class IconFetchRunnable implements Runnable {
	final CampaignLoader loader;

	IconFetchRunnable(CampaignLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// Each run replaces the loader's previous task.
		loader.task = new HttpFetchTask(loader.game);
		loader.task.busy = true;
		loader.task.execute(loader.url, "icon_connect");
	}
}
