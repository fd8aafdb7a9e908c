/*
 * Starts InputEditText directly with the extras GActivity passes: the form type, the language, the
 * starting text "Tama" and a limit of 8. The name form must return the edited name, and the
 * enquete form the name and comment. Back must cancel with no result intent.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/** Both forms of InputEditText, started with the extras GActivity gives them. */
@RunWith(RobolectricTestRunner.class)
public class InputEditTextTest {

	private ActivityController<InputEditText> start(String type, String language) {
		// Each call builds a fresh activity, so the language loop gets one activity per language.
		Intent intent = new Intent()
			.putExtra("SET_INIT_TYPE", type).putExtra("SETLANGUAGE", language)
			.putExtra("GETSTRING", "Tama").putExtra("GETSTEINGLIMIT", 8);
		return Robolectric.buildActivity(InputEditText.class, intent).setup();
	}

	@Test
	public void nameFormReturnsTypedText() {
		// Both languages must build the same name form and return the text in the same way.
		for (String language : new String[] { "ja", "en" }) {
			InputEditText activity = start("input_name", language).get();
			// The field starts with the GETSTRING extra.
			assertEquals("Tama", activity.nameInput.getText().toString());
			activity.nameInput.setText("Mike");
			((Button) activity.findViewById(android.support.v7.appcompat.R.style.TextAppearance_StatusBar_EventContent)).performClick();
			ShadowActivity shadow = Shadows.shadowOf(activity);
			assertEquals(Activity.RESULT_OK, shadow.getResultCode());
			assertEquals("Mike", shadow.getResultIntent().getStringExtra("GETSTRING"));
		}
	}

	@Test
	public void enqueteFormReturnsNameAndComment() {
		InputEditText activity = start("input_enquete", "en").get();
		// The form is the content's first child. Its first child holds the fields: the name at
		// index 1, the comment at 3 and the send button at 5.
		ViewGroup form = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		ViewGroup linear = (ViewGroup) form.getChildAt(0);
		((EditText) linear.getChildAt(1)).setText("Tom");
		((EditText) linear.getChildAt(3)).setText("More cats");
		// The counter shows the characters left out of 400: "More cats" has 9, so 391 remain.
		assertEquals("391/400  ", activity.counterView.getText().toString());
		linear.getChildAt(5).performClick();
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals("Tom", shadow.getResultIntent().getStringExtra("GET_USERNAME"));
		assertEquals("More cats", shadow.getResultIntent().getStringExtra("GET_USERCOMMENT"));
	}

	@Test
	public void backCancels() {
		InputEditText activity = start("input_name", "en").get();
		// onKeyUp is called directly on the activity rather than through a dispatched event.
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		// A cancel carries no intent, so the caller gets no text back.
		assertNull(shadow.getResultIntent());
	}
}
