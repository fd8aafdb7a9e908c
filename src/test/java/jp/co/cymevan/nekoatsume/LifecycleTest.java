/*
 * Checks that leaving from the tutorial's last step brings the game back through loading (phase 2)
 * to the yard (phase 3). It also checks that the back key answers the quit prompt and closes the
 * menu. playTutorial, shared with the other tests, plays the tutorial through by presses and taps
 * from the yard's first advice.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Leaving the app resets the game and coming back reloads it through the loading phase; the
 * back key acts as the game's back.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

	@Test
	public void leavingResetsTheGameAndBackActsInTheGame() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = playTutorial(new GameHost(new PrintStream(shown, true, "UTF-8")).newGame());
		assertEquals(12, host.field("phase"));

		// Left from the goods placement, the game comes back through loading to the yard, where the
		// cat has been.
		shown.reset();
		// The output was cleared first, so it starts with away's own line. The "phase: 2" line
		// comes from the one frame away plays after resuming.
		host.away(60);
		assertEquals(2, host.field("phase"));
		host.frames(300);
		String text = shown.toString("UTF-8");
		assertTrue(text, text.startsWith("away: 60 min\nphase: 2\n") && text.contains("phase: 3\nadvice: #18"));
		host.tap(320, 500).frames(30).tap(320, 500).frames(30);

		// Back in the yard asks whether to quit; back answers the prompt as no.
		shown.reset();
		host.back().frames(10);
		assertTrue(shown.toString("UTF-8"), Boolean.TRUE.equals(host.field("dialogOpen")) && shown.toString("UTF-8").contains("yes/no: "));
		host.back().frames(10);
		// The second back closes the prompt without quitting, so the phase stays the yard.
		assertFalse(Boolean.TRUE.equals(host.field("dialogOpen")));
		assertEquals(3, host.field("phase"));

		// Back closes the menu.
		host.press(0, -1).frames(30);
		assertEquals(10, host.field("state"));
		host.back().frames(30);
		// The menu's state 10 goes back to state 2 while the phase stays the yard.
		assertEquals(2, host.field("state"));
		assertEquals(3, host.field("phase"));
	}

	/** From the yard's first advice through the tutorial: a cardboard box bought, it and the food set out. */
	static GameHost playTutorial(GameHost host) {
		// Each press needs its button on the current layer, so the frame counts after each step
		// must give the screen time to change first, or press throws.
		host.tap(320, 480).frames(10).tap(320, 480).frames(10);
		host.press(0, -1).frames(30).press(3, -1).frames(60).tap(320, 480).frames(5);
		host.press(11, -1).frames(30).press(14, 1).frames(5).press(14, 1).frames(20);
		host.press(12, 0).frames(60).tap(320, 480).frames(20).tap(320, 480).frames(10);
		host.press(0, -1).frames(60).press(5, -1).frames(80).tap(320, 480).frames(10);
		host.press(11, -1).frames(30).press(14, 2).frames(5).press(14, 2).frames(60);
		host.tap(320, 500).frames(30).press(15, -1).frames(60).tap(320, 500).frames(30);
		host.tap(20, 425).frames(60).press(14, 0).frames(5).press(14, 0).frames(60);
		return host.tap(320, 500).frames(30).press(15, -1).frames(60);
	}
}
