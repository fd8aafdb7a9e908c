/*
 * Swaps between the game's view and a WebView page with a close bar. A check passes through
 * startCheck, run on the UI thread and ConnectTask, whose callbacks set answered, failed and
 * needsRefresh. The game polls those flags and calls refresh, and close later restores its view.
 * loading, failed, needsRefresh and showing are written on both the UI and worker threads and read
 * by the game.
 */
package jp.co.cymevan.nekoatsume;

import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * An in-game web page. startCheck checks the page's URL in the background (ConnectTask) while
 * loading is true; failed tells how the check went. Once the server has answered, needsRefresh
 * asks the game to call refresh, which shows the page's WebView in place of the game's view.
 * Back, close or the view tagged TAG_END bring the game's view back. showing is true while the
 * page is on screen.
 */
public class GameScreen implements Runnable {
	public GActivity activity;
	public View mainView;
	public LinearLayout webContainer;
	public WebView webView;
	public String url;

	public boolean loading;
	public boolean failed;
	public boolean needsRefresh;
	public boolean showing;
	public boolean menuReady;
	/**
	 * Set only by onConnectOk; hideConnecting reads it to decide whether the check failed.
	 */
	private boolean answered;
	/**
	 * Set by showStatus and cancelled by hideConnecting.
	 */
	private Toast status;

	public GameScreen(GActivity activity, GameScene scene, String url) {
		this.activity = activity;
		this.mainView = scene;
		this.url = url;
	}

	/**
	 * Builds the page: a close bar tagged TAG_END above the WebView.
	 */
	public void setup() {
		// setup must run before the page is shown, because it creates webContainer and webView.
		webContainer = new LinearLayout(activity);
		webContainer.setOrientation(LinearLayout.VERTICAL);
		TextView closeBar = new TextView(activity);
		closeBar.setText("\u00d7");
		closeBar.setTextSize(32);
		closeBar.setGravity(Gravity.RIGHT);
		closeBar.setTag("TAG_END");
		closeBar.setOnClickListener(new EndTagClickListener(this));
		webContainer.addView(closeBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		webView = new WebView(activity);
		// A height of zero with weight 1 lets the WebView take all the height the close bar
		// leaves.
		webContainer.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
	}

	/**
	 * Starts checking url and returns 1, or returns 2 when there is no network.
	 */
	public int startCheck() {
		NetworkInfo network = activity.connectivityManager.getActiveNetworkInfo();
		// When there is no network the method returns before any flag changes, so a 2 leaves the
		// previous check's flags as they were.
		if (network == null || !network.isConnected()) {
			return 2;
		}
		// The flags are reset before the task is posted, so a result left over from an earlier
		// check cannot be read as this one's.
		failed = false;
		answered = false;
		loading = true;
		activity.runOnUiThread(this);
		return 1;
	}

	/** Starts ConnectTask, which must begin on the UI thread. */
	public void run() {
		new ConnectTask(this).execute();
	}

	/** Shows a status line while the check runs. */
	public void showStatus(String text) {
		activity.loadingVisible = true;
		status = Toast.makeText(activity, text, Toast.LENGTH_SHORT);
		status.show();
	}

	/**
	 * The check is over. Without an answer from the server it has failed.
	 */
	public void hideConnecting() {
		// showStatus must have run before this, because status is assigned only there.
		status.cancel();
		activity.loadingVisible = false;
		// For example, if ConnectTask ends without ever calling onConnectOk, answered is still
		// false and the check counts as failed.
		if (!answered) {
			failed = true;
		}
		loading = false;
	}

	/** The server refused the page (worker thread). */
	public void onConnectError() {
		failed = true;
	}

	/** The server answered (worker thread): the page can be shown. */
	public void onConnectOk() {
		// answered is what keeps hideConnecting from marking the check failed; needsRefresh is the
		// game's cue to call refresh.
		answered = true;
		needsRefresh = true;
	}

	/**
	 * Shows the page in place of the game's view.
	 */
	public void refresh() {
		// showing is set before the swap is posted, so close(GameScene) sees the page as on screen
		// even before the UI thread has shown it.
		showing = true;
		activity.runOnUiThread(new ShowWebViewRunnable(this));
	}

	/**
	 * Returns to the game's view (UI thread: back, or the view tagged TAG_END).
	 */
	public void close() {
		showing = false;
		menuReady = false;
		activity.runOnUiThread(new ShowContentRunnable(this));
	}

	/**
	 * The game is done with the page: a page not shown yet is dropped, and one still on screen
	 * gives way to the scene's view.
	 */
	public void close(GameScene scene) {
		mainView = scene;
		// Clearing it stops a refresh that was asked for but never made from showing the page
		// later.
		needsRefresh = false;
		if (showing) {
			close();
		}
	}
}
