/*
 * Checks the goods shop, the coin store, the goods list and the room patterns from the tutorial's
 * end state, reading systemData (fish at 5, gold fish at 6, room pattern at 14), itemProgress
 * stock counts and slotItems once and asserting on them as the game changes them. All output goes
 * into `shown`, which some steps reset so a message is matched only to the action just taken.
 * expandYard and openPatterns carry the shared routes, and placed counts occupied goods slots. The
 * billing service's paying switch is static, so it is turned off after every test.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.vending.billing.IInAppBillingService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import jp.co.cymevan.engine.Texture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Played past the tutorial (YardTest.playTutorial: 300 fish, 10 gold fish, the box out):
 * the goods shop (phase 6), the coin store behind it, the goods list (phase 8) and the room patterns (phase 15).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopsTest {

	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

	@After
	public void storeUnpaidAgain() {
		// Runs even when a test fails midway, so a paying store never carries into the next test.
		IInAppBillingService.setPaying(false);
	}

	@Test
	public void goodsShopSellsFoodGoodsThreePacksAndTheExpansionAndRefusesWhatIsNotPaidFor() throws Exception {
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] systemData = (int[]) host.field("systemData");
		byte[] stock = (byte[]) host.field("itemProgress");
		host.press(0, -1).frames(30).press(3, -1).frames(60);	// menu: shop

		// Deluxe Can, for gold fish: the banner under the question offers three at 85%.
		host.press(14, 3).frames(5).press(14, 3).frames(5);
		host.press(60, -1).frames(5).press(12, 0).frames(30);
		// Three cans at 3 gold fish each at 85%: 3 * 3 * 85 / 100 = 765 / 100 = 7 by integer
		// division, leaving 10 - 7 = 3.
		assertEquals(10 - 3 * 3 * 85 / 100, systemData[6]);
		assertEquals(3, stock[96]);
		// One Tuna Can, for fish.
		host.press(14, 1).frames(5).press(14, 1).frames(5).press(12, 0).frames(30);
		// One Tuna Can costs 40 fish: 300 to 260.
		assertEquals(260, systemData[5]);
		assertEquals(1, stock[1]);
		// The box is owned: no question. The Cat Tower's 15 gold fish are more than the 3 left.
		host.press(11, -1).frames(30);
		host.press(14, 1).frames(5).press(14, 1).frames(5);
		// An owned item only selects; no purchase dialog opens.
		assertFalse((Boolean) host.field("dialogOpen"));
		host.press(14, 3).frames(5).press(14, 3).frames(5).press(12, 0).frames(30);
		assertEquals(3, systemData[6]);
		// Stock stays 0 and gold fish stay 3: the refused purchase changed nothing.
		assertEquals(0, stock[10]);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: You don't have enough / goldfish..."));
		host.tap(320, 500).frames(30);

		// The Yard Expansion: bought, the shop leaves for the yard, which says so.
		host.press(11, -1).frames(30);
		host.press(14, 0).frames(5).press(14, 0).frames(5).press(12, 0).frames(80);
		// The Yard Expansion costs 200 fish: 260 to 60.
		assertEquals(60, systemData[5]);
		host.tap(320, 500).frames(80);
		assertEquals(3, host.field("phase"));
		// Flag 20 records the expansion, and its advice is printed on arrival in the yard.
		assertTrue(host.scene.isFlagSet(20));
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("advice: #20 Your yard got bigger!"));

		// The Cushion's 120 fish are more than the 60 left.
		host.tap(320, 500).frames(30);
		host.press(0, -1).frames(10).tap(320, 480).frames(10).tap(320, 480).frames(10);	// the menu's two advices
		host.press(3, -1).frames(60).press(11, -1).frames(30);
		shown.reset();
		host.press(14, 2).frames(5).press(14, 2).frames(5).press(12, 0).frames(30);
		assertEquals(60, systemData[5]);
		assertEquals(0, stock[5]);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: You don't have enough / fish..."));
		host.finish();
	}

	@Test
	public void coinStoreListsThePacksIsAnsweredUnpaidRefusesAnUnverifiedPurchaseAndShowsTheLegalPage() throws Exception {
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] systemData = (int[]) host.field("systemData");
		// The legal page is offered in Chinese only: the settings change the language.
		host.press(0, -1).frames(10).press(7, -1).frames(5).tap(210, 535).frames(2).press(1, -1).frames(250);
		assertEquals(0, host.field("language"));
		host.press(0, -1).frames(30).press(3, -1).frames(60).press(22, -1).frames(40);	// menu: shop, then store
		assertEquals(101, host.field("state"));
		// The four prices come from bshopData as the store reported them.
		assertArrayEquals(new String[] { "$0.99", "$2.99", "$4.99", "$9.99" }, ((BshopData) host.field("bshopData")).prices);

		host.press(14, 1).frames(20);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: 无法购买。"));
		assertEquals(10, systemData[6]);
		// Unpaid: gold fish and systemData[19] stay unchanged.
		assertEquals(0, systemData[19]);
		host.tap(320, 500).frames(20);

		// The store stand-in pays only when the test tells it to; its purchase carries no signature that the
		// app's key verifies, so it is refused, and the next start restores nothing.
		IInAppBillingService.setPaying(true);
		shown.reset();
		host.press(14, 1).frames(5);
		ShadowActivity.IntentForResult buy = Shadows.shadowOf(host.activity).getNextStartedActivityForResult();
		// The purchase flow is an activity for result; the test returns RESULT_OK with a paid
		// result built from the same intent.
		Shadows.shadowOf(host.activity).receiveResult(buy.intent, Activity.RESULT_OK, IInAppBillingService.paidResult(buy.intent));
		host.frames(20);
		assertEquals(10, systemData[6]);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: 无法购买。"));
		// The refusal leaves the store enabled.
		assertFalse(host.activity.storeDisabled);
		host.tap(320, 500).frames(20);

		host.press(25, -1).until(() -> host.activity.infoPage.showing);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("request: GET www.studio.example/info/tokushou.html"));
		assertTrue(host.activity.infoPage.showing);
		host.back().frames(10);
		assertFalse(host.activity.infoPage.showing);
		assertEquals("the back that closes the page stays there", 101, host.field("state"));
		host.finish();
		host.launch().frames(250);
		// After a restart gold fish are still 10: the refused purchase is not restored.
		assertEquals(10, ((int[]) host.field("systemData"))[6]);
		host.finish();
	}

	@Test
	public void goodsListPutsAwayOneOrAllAutoSetsAndChangesTheRoom() throws Exception {
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] slots = (int[]) host.field("slotItems");
		int[] systemData = (int[]) host.field("systemData");
		assertEquals(4, slots[4]);

		// Put away the box (second page, third card).
		host.press(0, -1).frames(30).press(5, -1).frames(60).press(11, -1).frames(60);
		host.press(14, 2).frames(5).press(14, 2).frames(5).press(12, 0).frames(20);
		// Putting away empties slot 4.
		assertEquals(-1, slots[4]);
		// Auto-set puts owned goods out again and returns to the yard.
		host.press(57, -1).frames(5).press(12, 0).frames(80);
		assertEquals(3, host.field("phase"));
		// Auto-set puts the box back into exactly one goods slot.
		assertEquals(1, placed(slots, 4));
		// Put away all, from the button under the put-away question.
		host.press(0, -1).frames(30).press(5, -1).frames(60).press(11, -1).frames(60);
		host.press(14, 2).frames(5).press(14, 2).frames(5).press(58, -1).frames(5).press(12, 0).frames(20);
		// No goods slot is filled after putting away all, while food bowl 0 keeps its food.
		assertEquals(0, placed(slots, -1));
		assertEquals(0, slots[0]);
		host.back().frames(60);

		// The Original Room (2 gold fish, the shop's third page) renovates back from another room pattern.
		host.press(0, -1).frames(30).press(3, -1).frames(60).press(11, -1).frames(30).press(11, -1).frames(30);
		// Two page turns reach the shop's third page, where card 1 is the Original Room.
		host.press(14, 1).frames(5).press(14, 1).frames(5).press(12, 0).frames(80);
		host.tap(320, 900).frames(10).back().frames(60);
		expandYard(host);
		systemData[6] += 300;			// gold fish the player has gathered
		// Buys Zen Style in the patterns and changes to it, so systemData[14] becomes 1.
		openPatterns(host).tap(286, 453).frames(10).press(12, 0).frames(20).tap(320, 900).frames(20).press(12, 0).frames(80);
		assertEquals(1, systemData[14]);
		host.press(0, -1).frames(30).press(5, -1).frames(60).press(11, -1).frames(60);
		host.press(14, 3).frames(5).press(14, 3).frames(5).press(12, 0).frames(20);
		// Choosing the Original Room from the goods list sets the pattern back to 0.
		assertEquals(0, systemData[14]);
		Texture room = ((Texture[]) host.field("images"))[54];
		host.back().frames(60);
		assertEquals(3, host.field("phase"));
		Texture renovated = ((Texture[]) host.field("images"))[54];
		// images[54] is reloaded as a new texture when the yard returns, backed by a GL id or a
		// bitmap.
		assertNotSame(room, renovated);
		assertTrue(renovated.glId != 0 || renovated.bitmap != null);
		host.finish();
	}

	@Test
	public void roomPatternsAreBoughtAtHalfPriceOnceAndChangedWithTheirGoods() throws Exception {
		GameHost host = YardTest.playTutorial(new PrintStream(shown, true, "UTF-8"));
		int[] slots = (int[]) host.field("slotItems");
		int[] systemData = (int[]) host.field("systemData");
		// The Yard Expansion opens the patterns; the menu then says the next one is half price.
		expandYard(host);
		// systemData[15] is 1 after the expansion and drops to 0 once a pattern is bought at half
		// price.
		assertEquals(1, systemData[15]);
		openPatterns(host);
		assertEquals(15, host.field("phase"));

		// Zen Style costs 280 / 2 gold fish; there are 10.
		host.tap(286, 453).frames(10).press(12, 0).frames(20);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: You don't have enough / goldfish..."));
		assertEquals(10, systemData[6]);
		host.tap(320, 900).frames(20).back().frames(60);

		systemData[6] += 200;			// gold fish the player has gathered
		openPatterns(host).tap(286, 453).frames(10).press(12, 0).frames(20);
		// 210 - 140 = 70 left after the half-price purchase, and flag 51 marks it bought.
		assertEquals(210 - 140, systemData[6]);
		assertEquals(0, systemData[15]);
		assertTrue(host.scene.isFlagSet(51));
		host.tap(320, 900).frames(20);
		assertTrue((Boolean) host.field("dialogOpen"));	// change to it now?
		host.press(12, 0).frames(80);
		assertEquals(3, host.field("phase"));
		assertEquals(1, systemData[14]);
		// Changing the room takes the box out of slot 4.
		assertEquals(-1, slots[4]);
		Texture room = ((Texture[]) host.field("images"))[54];
		assertTrue(room.glId != 0 || room.bitmap != null);

		// Original Style is owned (with the patterns' advice): changed to without a price, its goods come back.
		openPatterns(host).tap(286, 227).frames(10);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("yes/no: Change to @cc1111ff@Original Style@cb@?"));
		host.press(12, 0).frames(80);
		assertEquals(3, host.field("phase"));
		assertEquals(0, systemData[14]);
		// Still 70: changing to an owned pattern costs nothing, and the box returns to slot 4.
		assertEquals(70, systemData[6]);
		assertEquals(4, slots[4]);
		assertNotSame(room, ((Texture[]) host.field("images"))[54]);
		host.finish();
	}

	/** From the yard: the Yard Expansion bought in the shop (200 fish), back in the yard with the menu's advices read. */
	private static void expandYard(GameHost host) {
		// Two page turns to the shop's third page, where card 0 is the Yard Expansion.
		host.press(0, -1).frames(30).press(3, -1).frames(60).press(11, -1).frames(30).press(11, -1).frames(30);
		host.press(14, 0).frames(5).press(14, 0).frames(5).press(12, 0).frames(80);
		host.tap(320, 500).frames(80).tap(320, 500).frames(30);
		host.press(0, -1).frames(10).tap(320, 480).frames(10).tap(320, 480).frames(10).press(1, -1).frames(30);
	}

	/** From the yard: the room patterns, from the menu's second panel. */
	private static GameHost openPatterns(GameHost host) {
		return host.press(0, -1).frames(10).press(47, -1).frames(5).press(44, -1).frames(40);
	}

	/** How many of the yard's goods slots (not the food bowls 0 and 7) hold these goods (any, for -1). */
	private static int placed(int[] slots, int goods) {
		// Starts at slot 1 and skips 7, the food bowls; e.g. slots {0, -1, -1, -1, 4, …} with
		// goods 4 gives 1.
		int n = 0;
		for (int slot = 1; slot < slots.length; slot++) {
			if (slot != 7 && slots[slot] >= 0 && (goods < 0 || slots[slot] == goods)) {
				n++;
			}
		}
		return n;
	}
}
