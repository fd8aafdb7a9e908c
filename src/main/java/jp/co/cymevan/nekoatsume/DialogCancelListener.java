/*
 * Handles the rename dialog's cancel button by writing a cancel result into the dialog's host.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * RenameDialog's cancel button: hands back an empty string with resultFromDialog true, as a cancel
 * by back does, then releases the wait and closes the dialog.
 */
class DialogCancelListener implements View.OnClickListener {
	final RenameDialog dialog;

	DialogCancelListener(RenameDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.host.returnedString = "";
		dialog.host.resultFromDialog = true;
		// Cleared only after returnedString and resultFromDialog are written, since clearing it is
		// what ends the host's wait.
		dialog.host.waitingResult = false;
		dialog.dismiss();
	}
}
