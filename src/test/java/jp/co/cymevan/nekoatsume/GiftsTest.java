/*
 * Plays past the tutorial and lets 240 minutes pass so that cats leave gifts. It then collects the
 * newest gift alone and, after a restart, the rest at once. The scene's systemData, gifts and
 * giftCount are read directly; each launch makes a new scene, so systemData is read again after a
 * launch.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Gifts (phase 7): the fish the cats left, collected one cat's at a time or all at once. */
@RunWith(RobolectricTestRunner.class)
public class GiftsTest {

	@Test
	public void collectOneCatsFishThenTheRestAfterTheGameIsStartedAgain() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		host.away(240).frames(300);
		int[] systemData = (int[]) host.field("systemData");
		short[][] gifts = (short[][]) host.field("gifts");
		int count = (Integer) host.field("giftCount");
		assertTrue("the cats that left brought fish: " + count, count >= 2);
		// systemData[5] and [6] are the fish and gold. Each gift row holds its fish at [2] and its
		// gold at [3], summed over all gifts for the final check.
		int fish = systemData[5], gold = systemData[6];
		int allFish = 0, allGold = 0;
		for (int i = 0; i < count; i++) {
			allFish += gifts[i][2];
			allGold += gifts[i][3];
		}

		host.press(4, -1).frames(60);			// the gifts button in the yard
		assertEquals(7, host.field("phase"));
		// Copied before the tap, since collecting can change the rows of the gifts array.
		short[] newest = gifts[count - 1].clone();
		// Cleared so that the save file line checked below can only come from this collection.
		shown.reset();
		host.tap(284, 291).frames(10);			// the first row, the newest gift
		assertEquals(count - 1, host.field("giftCount"));
		assertEquals(fish + newest[2], systemData[5]);
		assertEquals(gold + newest[3], systemData[6]);
		assertTrue(shown.toString("UTF-8").contains("file: savedata_system"));
		host.finish();

		host.launch().frames(250);			// the gifts left wait for the next start
		assertEquals(count - 1, host.field("giftCount"));
		systemData = (int[]) host.field("systemData");
		host.press(4, -1).frames(60).press(16, -1).frames(10);	// collect all
		assertEquals(0, host.field("giftCount"));
		// The first collection added the newest gift and this one added the rest, so the total is
		// the whole sum: gifts of 3 and 5 fish give fish + 8.
		assertEquals(fish + allFish, systemData[5]);
		assertEquals(gold + allGold, systemData[6]);
		host.back().frames(60);
		assertEquals(3, host.field("phase"));
		host.finish();

		host.launch().frames(250);			// the fish are kept
		assertEquals(fish + allFish, ((int[]) host.field("systemData"))[5]);
		assertEquals(0, host.field("giftCount"));
	}
}
