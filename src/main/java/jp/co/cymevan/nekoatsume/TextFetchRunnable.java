/*
 * A runnable that starts an HttpFetchTask for a text page and keeps it on the loader for polling.
 */
package jp.co.cymevan.nekoatsume;

/**
 * Fetches the page at the TextLoader's url as a string. busy is set before the task starts, so
 * poll waits for the answer.
 */
class TextFetchRunnable implements Runnable {
	final TextLoader loader;

	TextFetchRunnable(TextLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		// Each run replaces the loader's previous task.
		loader.task = new HttpFetchTask(loader.game);
		loader.task.busy = true;
		loader.task.execute(loader.url, "ex_connect");
	}
}
