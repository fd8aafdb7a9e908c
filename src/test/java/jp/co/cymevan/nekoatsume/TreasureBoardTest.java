/*
 * Builds a saved player who owns mementos 1 and 63 and opens the treasure board. It checks that an
 * unowned slot stays shut, that the bell opens without the jar's action button, and that the jar's
 * button restarts through phase 2 into the yard with the powder timer set. Reopening the board
 * then shows the jar used: it has no button and its description ends in (0/10).
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The treasure board (phase 13) shows the mementos the cats left; the jar (memento 63) starts the
 * powder timer and restarts the game from its save.
 */
@RunWith(RobolectricTestRunner.class)
public class TreasureBoardTest {

	@Test
	public void boardShowsOwnedMementosAndTheJarRestartsTheGame() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = new GameHost(new PrintStream(shown, true, "UTF-8")).newGame();
		// A later run of a player past the tutorial who was left the bell (memento 1) and the jar.
		host.scene.setFlag(10);
		host.scene.clearFlag(1);
		host.scene.clearFlag(2);
		// Flag 100 + n marks memento n as left, so 101 is the bell and 163 the jar.
		host.scene.setFlag(101);
		host.scene.setFlag(163);
		// Finishing and relaunching turns the edited flags into a later run that starts from the
		// save.
		host.finish();
		host.launch().frames(250);
		openBoard(host);
		assertEquals(13, host.field("phase"));

		host.tap(92, 200).frames(10);
		assertEquals("a memento not yet left stays shut", 2, host.field("state"));
		host.tap(220, 200).frames(10);
		assertEquals(5, host.field("state"));
		assertEquals(1, host.field("counter"));
		assertFalse("only the jar offers its button", host.buttons().contains("action 12"));
		host.press(1, 0).frames(10);
		assertEquals(2, host.field("state"));

		tapJar(host);
		// counter holds 62, the jar's slot, where the bell gave 1.
		assertEquals(62, host.field("counter"));
		shown.reset();
		host.press(12, 0).frames(300);
		String restart = shown.toString("UTF-8");
		assertTrue(restart, restart.contains("phase: 2\n"));
		assertEquals(3, host.field("phase"));
		// systemData[24] is the powder timer; the check only bounds it between 1 and 2880, so its
		// exact start value is not fixed here.
		int powder = ((int[]) host.field("systemData"))[24];
		assertTrue("timer read back from the save: " + powder, powder > 0 && powder <= 2880);

		openBoard(host);
		tapJar(host);
		assertFalse("the jar is used once", host.buttons().contains("action 12"));
		String text = ((String[]) host.field("descriptions"))[62];
		assertTrue(text, text.endsWith("(0/10)"));
	}

	private static void openBoard(GameHost host) {
		host.press(0, 0).frames(20);
		host.press(48, 0).frames(20);
		host.press(35, 0).frames(40);
	}

	/** Drags the scroll bar to the bottom, then taps the jar: slot 62, row 15, column 2. */
	private static void tapJar(GameHost host) {
		// Ten moves of 78 pixels, 40 ms apart, take the finger from y 130 to 130 + 780 = 910 at x
		// 600, and the finger lifts at 440 ms; one frame runs after each event.
		long t = SystemClock.uptimeMillis();
		host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 600, 130, 0));
		host.frames(1);
		for (int i = 1; i <= 10; i++) {
			host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 40 * i, MotionEvent.ACTION_MOVE, 600, 130 + 78 * i, 0));
			host.frames(1);
		}
		host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 440, MotionEvent.ACTION_UP, 600, 910, 0));
		host.frames(10);
		host.tap(356, 836).frames(10);
	}
}
