/*
 * Handles the rename dialog's OK button by writing the entered name into the dialog's host.
 */
package jp.co.cymevan.nekoatsume;

import android.view.View;

/**
 * RenameDialog's OK button: hands back the typed text with resultFromDialog false, then releases
 * the wait and closes the dialog.
 */
class DialogOkListener implements View.OnClickListener {
	final RenameDialog dialog;

	DialogOkListener(RenameDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		// The text is read at the moment of the tap, and an empty field gives an empty string.
		dialog.host.returnedString = dialog.nameField.getText().toString();
		dialog.host.resultFromDialog = false;
		dialog.host.waitingResult = false;
		dialog.dismiss();
	}
}
