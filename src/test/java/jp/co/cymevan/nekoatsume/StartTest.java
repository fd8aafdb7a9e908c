/*
 * Starts a new game and checks that the first run prints phases 1 and 2, asks about the missing
 * save, and ends in phase 3 with advice 10 and a savedata_system file. After finish and relaunch,
 * phase 3 is reached again with no yes/no prompt, so the second run read the save.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A first run goes logo, loading, language, "create data?", tutorial, yard; a later run loads the save. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunCreatesTheSaveAndLaterRunLoadsIt() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = new GameHost(new PrintStream(shown, true, "UTF-8")).newGame();
		assertEquals(3, host.field("phase"));
		assertEquals(10, host.field("advice"));
		assertTrue(new File(host.activity.getFilesDir(), "savedata_system").exists());
		String first = shown.toString("UTF-8");
		assertTrue(first, first.contains("phase: 1\nphase: 2\n") && first.contains("yes/no: No save file found."));

		host.finish();
		// Clearing the captured output leaves only the second launch's text for the check below.
		shown.reset();
		host.launch().frames(250);
		assertEquals(3, host.field("phase"));
		assertFalse(shown.toString("UTF-8"), shown.toString("UTF-8").contains("yes/no"));
	}
}
