/*
 * Hides the soft keyboard when an InputEditText view loses focus; gaining focus does nothing here.
 */
package jp.co.cymevan.nekoatsume;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class FocusHideKeyboardListener implements View.OnFocusChangeListener {
	final InputEditText activity;

	FocusHideKeyboardListener(InputEditText activity) {
		this.activity = activity;
	}

	public void onFocusChange(android.view.View v, boolean hasFocus) {
    	if (!hasFocus) {
    		InputMethodManager m =
    			(InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    		// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
    		m.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    	}
	}
}
