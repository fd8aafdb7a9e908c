/*
 * Checks that goods are put in yard slots from two routes into placement (phase 12), from the
 * tutorial's end state. After buying the Cushion the shop hands it to placement and, once placed,
 * returns to phase 6; from the goods list the Cushion is put away, placement is left without a
 * choice, then it is placed. The slots array is fetched once and read after each step, so the
 * checks depend on the game updating that same array; -1 marks an empty slot.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Goods placement (phase 12): reached from the shop after buying goods and from the goods list; a spot is
 * chosen, or the screen is left without placing. (The tutorial's placements run in YardTest.playTutorial.)
 */
@RunWith(RobolectricTestRunner.class)
public class PlacementTest {

	@Test
	public void goodsAreSetOutFromTheShopAndFromTheGoodsList() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] slots = (int[]) host.field("slotItems");
		assertEquals(4, slots[4]);				// the tutorial's box
		assertEquals(0, slots[0]);				// and its food

		host.press(0, -1).frames(30);
		host.press(3, -1).frames(60);			// menu: shop
		host.press(11, -1).frames(30);
		// The first press selects a card and the second confirms it.
		host.press(14, 2).frames(5).press(14, 2).frames(5);	// the Cushion
		host.press(12, 0).frames(80);
		host.press(59, -1).frames(60);			// set it out now
		assertEquals(12, host.field("phase"));
		host.press(15, 1).frames(60);			// spot 1
		// The Cushion is goods 5.
		assertEquals(5, slots[1]);
		assertEquals(6, host.field("phase"));		// back in the shop
		host.back().frames(60);
		assertEquals(3, host.field("phase"));

		// From the goods list: put the cushion away, choose it, leave without placing, then place it.
		host.press(0, -1).frames(30);
		host.press(5, -1).frames(60);			// menu: goods list
		host.press(11, -1).frames(60);
		host.press(14, 3).frames(5).press(14, 3).frames(10);
		host.press(12, 0).frames(30);			// put away [Cushion]? yes
		assertEquals(-1, slots[1]);
		host.press(14, 3).frames(60);
		assertEquals(12, host.field("phase"));
		host.back().frames(60);
		// Leaving placement without a spot returns to the goods list, and the slot stays empty.
		assertEquals(8, host.field("phase"));
		assertEquals(-1, slots[1]);
		host.press(14, 3).frames(60);			// still selected: one tap
		host.press(15, 5).frames(60);			// spot 5
		assertEquals(5, slots[5]);
		assertEquals(8, host.field("phase"));

		// Back in the yard the room is reloaded once, and the yard then stays.
		shown.reset();
		host.back().frames(300);
		assertEquals(3, host.field("phase"));
		String text = shown.toString("UTF-8");
		// Equal first and last positions mean "phase: 2" was printed at most once; the next check
		// rules out its absence, where both would be -1.
		assertEquals(text, text.indexOf("phase: 2"), text.lastIndexOf("phase: 2"));
		assertTrue(text, text.contains("phase: 2\n"));
		host.finish();
	}
}
