/*
 * Switches the activity back to the game's main view when run as a posted task.
 */
package jp.co.cymevan.nekoatsume;

import android.view.ViewGroup;

class ShowContentRunnable implements Runnable {
	final GameScreen screen;
	
	ShowContentRunnable(GameScreen screen) {
		this.screen = screen;
	}

	public void run() {
		screen.activity.setContentView(screen.mainView);
		// The banner's container goes back over the game's view, as GActivity first laid it.
		if (screen.activity.bannerContainer != null) {
			// MATCH_PARENT in both directions lets the container span the whole window above the
			// game view.
			screen.activity.addContentView(screen.activity.bannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

}
