/*
 * Shows the web page screen: it loads screen.url, clears the loading flag, sets menuReady so the
 * end tag can close the screen, and swaps in webContainer.
 */
package jp.co.cymevan.nekoatsume;

class ShowWebViewRunnable implements Runnable {
	final GameScreen screen;

	ShowWebViewRunnable(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void run() {
		screen.webView.setWebViewClient(new PageWebViewClient(this));
		screen.webView.loadUrl(screen.url);
		screen.activity.loadingVisible = false;
		screen.menuReady = true;
		screen.activity.setContentView(screen.webContainer);
	}
	
}
