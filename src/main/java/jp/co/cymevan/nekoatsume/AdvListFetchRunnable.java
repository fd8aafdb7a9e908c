/*
 * Starts one HttpFetchTask for a CampaignLoader. It requests the campaign URL when count is 0,
 * otherwise advUrl followed by appDir, and passes a second string naming which request it is.
 */
package jp.co.cymevan.nekoatsume;

/**
 * Fetches the CampaignLoader's list: the campaign for start(0), else the app list for the game's
 * app directory. busy is set before the task starts, so poll waits for the answer.
 */
class AdvListFetchRunnable implements Runnable {
	final CampaignLoader loader;

	AdvListFetchRunnable(CampaignLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// The new task replaces whatever loader.task held before.
		loader.task = new HttpFetchTask(loader.game);
		loader.task.busy = true;
		if (loader.count == 0) {
			loader.task.execute(loader.camUrl, "advcampaign_connect");
		} else {
			loader.task.execute(loader.advUrl + loader.appDir, "advapp_connect");
		}
	}
}
