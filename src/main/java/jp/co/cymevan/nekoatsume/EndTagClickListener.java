/*
 * Closes the GameScreen when a view tagged "TAG_END" is clicked, but only once menuReady is set.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

class EndTagClickListener implements View.OnClickListener {
	final GameScreen screen;

	EndTagClickListener(GameScreen screen) {
		this.screen = screen;
	}

	@Override
	public void onClick(View v) {
		if (screen.menuReady &&
			((String)(v.getTag())).equals("TAG_END")) {
			screen.close();
		}
	}
}
