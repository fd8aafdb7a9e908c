/*
 * Plays the tutorial through to the yard with a box and Basic Food out, then moves time forward
 * with away and checks the yard's rules through the game's fields. The cats are read from
 * visitCounts and visitStates, the bowl from systemData[9], food from slotItems and itemProgress,
 * the view from scrollX, and the treasure and quit dialogs from state.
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
 * The yard: cats come to the food and goods put out while the app is left, the food runs out and the bowl
 * is refilled or replaced, the yard scrolls once expanded, a treasure is presented, and the quit prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class YardTest {

	/**
	 * A first run played through the tutorial as the advice asks: buy the box, set it out, put out Basic Food, leave
	 * the app until the first cat has come, and read the last two advices. Ends in the yard with 300 fish.
	 */
	static GameHost playTutorial(PrintStream out) throws Exception {
		GameHost host = new GameHost(out).newGame();
		host.tap(320, 500).frames(30);
		host.press(0, -1).frames(30);
		host.press(3, -1).frames(60);			// menu: shop
		host.press(11, -1).frames(30);
		host.press(14, 1).frames(5).press(14, 1).frames(5);	// the Cardboard Box, on the second page
		host.press(12, 0).frames(80);
		host.tap(320, 500).frames(60).tap(320, 500).frames(30);
		host.press(0, -1).frames(30);
		host.press(5, -1).frames(60);			// menu: goods list
		host.tap(320, 500).frames(30);
		host.press(11, -1).frames(60);
		host.press(14, 2).frames(5).press(14, 2).frames(60);
		host.tap(320, 500).frames(30);
		host.press(15, -1).frames(60);			// the first spot the box fits
		host.tap(320, 500).frames(30);
		host.tap(20, 425).frames(60);			// the left page arrow, clear of the goods card over it
		host.press(14, 0).frames(5).press(14, 0).frames(60);	// Basic Food
		host.tap(320, 500).frames(30);
		host.press(15, -1).frames(60);			// the food bowl's spot
		// away takes minutes, as the later messages read: 180 is three hours.
		host.away(60).frames(300);
		host.tap(320, 500).frames(30).tap(320, 500).frames(30);
		assertEquals(3, host.field("phase"));
		return host;
	}

	/**
	 * Totals the visits over all cats; comparing totals before and after away shows whether any
	 * cat came.
	 */
	private static int visits(GameHost host) {
		int sum = 0;
		for (int n : (int[]) host.field("visitCounts")) {
			sum += n;
		}
		return sum;
	}

	/**
	 * A cat counts as in the yard when element 2 of its visit state is above zero.
	 */
	private static boolean anyCatThere(GameHost host) {
		for (short[] cat : (short[][]) host.field("visitStates")) {
			if (cat[2] > 0) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void catsComeTheFoodRunsOutAndTheBowlIsRefilledOrReplaced() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] systemData = (int[]) host.field("systemData");
		int[] slots = (int[]) host.field("slotItems");
		// Taken before leaving, so the three-hour check counts only new visits, of which it needs
		// more than two.
		int before = visits(host);

		host.away(180).frames(300);
		assertTrue("cats came in three hours", visits(host) > before + 2);
		assertTrue("they left fish", (Integer) host.field("giftCount") > 0);

		host.away(600).frames(300);
		// systemData[9] is 96 or more once the bowl is empty and goes back to 0 on refill.
		assertTrue("the bowl is empty after 8 hours", systemData[9] >= 96);
		assertFalse("no cat stays at an empty bowl", anyCatThere(host));
		int still = visits(host);
		host.away(120).frames(300);
		// Two more hours at the empty bowl add no visits.
		assertEquals("no cat comes to an empty bowl", still, visits(host));

		shown.reset();
		host.press(30, 0).frames(30);				// the bowl
		host.press(12, 0).frames(60);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("yes/no: Refill Basic Food?"));
		// Refilling clears systemData[9] and keeps Basic Food, item 0, in slot 0.
		assertEquals(0, systemData[9]);
		assertEquals(0, slots[0]);

		// Another food needs stock: with none the player is sent to the shop, where it is bought.
		shown.reset();
		host.press(30, 0).frames(30);
		host.press(11, 0).frames(10);				// the next food
		host.press(12, 0).frames(100);
		String text = shown.toString("UTF-8");
		// Both prompts show in one pass: first the replace question, then the no-stock message
		// that leads to the shop.
		assertTrue(text, text.contains("yes/no: Replace with Premium Food?") && text.contains("message: You don't have any / Premium Food."));
		host.tap(320, 500).frames(60);
		// Phase 6 is the shop that the message opens.
		assertEquals(6, host.field("phase"));
		host.press(14, 0).frames(5).press(14, 0).frames(5);	// Premium Food, first in the shop
		host.press(12, 0).frames(60);
		// itemProgress[98] counts Premium Food in stock: buying raises it to 1, and setting it in
		// the bowl below takes it back to 0 while slot 0 becomes 98.
		assertEquals(1, ((byte[]) host.field("itemProgress"))[98]);
		host.back().frames(60);
		assertEquals(3, host.field("phase"));
		host.press(30, 0).frames(30);
		host.press(11, 0).frames(10);
		host.press(12, 0).frames(60);
		assertEquals(98, slots[0]);
		assertEquals(0, ((byte[]) host.field("itemProgress"))[98]);
		host.away(60).frames(300);
		// The count is compared with still, the total taken before the empty-bowl wait, so visits
		// to the new food raise it.
		assertTrue("cats come to the new food", visits(host) > still);
		host.finish();
	}

	@Test
	public void theYardScrollsOnceExpandedATreasureIsPresentedAndTheQuitPrompt() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = playTutorial(new PrintStream(shown, true, "UTF-8"));
		int month = java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1;
		// The month is 1-based after the +1. For July the expected string is falsetruefalsefalse,
		// and in March or November all four flags are false.
		assertEquals("the season's flags", "" + (month >= 4 && month <= 5) + (month >= 6 && month <= 8) + (month >= 9 && month <= 10)
			+ (month == 12 || month <= 2), "" + host.field("isSpring") + host.field("isSummer") + host.field("isAutumn") + host.field("isWinter"));
		host.drag(200, 600, 500, 600);
		// A 300-pixel drag leaves scrollX at 780 while the yard is small.
		assertEquals("no scroll before the yard is expanded", 780, host.field("scrollX"));

		host.press(0, -1).frames(30);
		host.press(3, -1).frames(60);			// menu: shop
		host.press(11, -1).frames(30).press(11, -1).frames(30);
		host.press(14, 0).frames(5).press(14, 0).frames(5);	// Yard Expansion, on the third page
		host.press(12, 0).frames(80);
		shown.reset();
		host.tap(320, 500).frames(80);
		assertEquals(3, host.field("phase"));
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("advice: #20 Your yard got bigger!"));
		host.tap(320, 500).frames(30);
		host.drag(200, 600, 500, 600);
		int scrollX = (Integer) host.field("scrollX");
		// After the expansion the same rightward drag lowers scrollX below 780.
		assertTrue("the view moved left: " + scrollX, scrollX < 780);

		// A won treasure roll leaves the cat's id + 1 in systemData[12] (placeNeko); the yard then presents it.
		int[] systemData = (int[]) host.field("systemData");
		// The value 1 is cat id 0 plus one; within the next 200 frames the yard presents the
		// treasure in state 51.
		systemData[12] = 1;
		host.frames(200);
		assertEquals(51, host.field("state"));
		host.tap(320, 500).frames(30);
		assertEquals(52, host.field("state"));
		// The tap moves to state 52 and clears systemData[12], so the treasure is not presented
		// again.
		assertEquals(0, systemData[12]);
		short picture = ((short[]) host.field("albumPictureIds"))[0];
		// The cat's first album picture gets flag picture + 100 set.
		assertTrue(host.scene.isFlagSet(picture + 100));
		host.tap(320, 500).frames(30);
		assertEquals(2, host.field("state"));

		shown.reset();
		// Back opens the quit prompt; no keeps the yard in state 2, and yes finishes the activity.
		host.back().frames(10);
		host.press(12, 1).frames(10);			// no
		assertEquals(2, host.field("state"));
		host.back().frames(10);
		host.press(12, 0).frames(20);			// yes
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("yes/no: Close this application?"));
		assertTrue(host.activity.isFinishing());
	}
}
