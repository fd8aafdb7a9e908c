/*
 * Confirms the name entry: the typed text goes back to the calling activity under the extra
 * "GETSTRING" with RESULT_OK, and then InputEditText finishes.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

class InputConfirmListener implements View.OnClickListener {
	final InputEditText activity;

	InputConfirmListener(InputEditText activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		data.putExtra("GETSTRING", activity.nameInput.getText().toString());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
