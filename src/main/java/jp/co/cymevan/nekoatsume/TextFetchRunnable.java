package jp.co.cymevan.nekoatsume;

/**
 * Fetches the TextLoader's text (its URL) as a string. busy is set before the task starts, so
 * poll waits for the answer.
 */
class TextFetchRunnable implements Runnable {
	final TextLoader loader;

	TextFetchRunnable(TextLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		loader.task = new HttpFetchTask(loader.game);
		loader.task.busy = true;
		loader.task.execute(loader.text, "ex_connect");
	}
}
