/*
 * Builds cursors and scrolled views with the sizes the game's screens use, then moves fingers
 * across the scene's view frame by frame. drag cuts a finger movement into steps of 30 pixels.
 * follow dispatches one event, runs the loader's frame and updates the cursor or view. settle runs
 * empty frames until paging stops, and tap presses and lifts on one spot. Each assertion turns on
 * those sizes: a page 640 wide, a row pitch of 96 + 8, and content larger than its view.
 */
package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymevan.nekoatsume.AlbumCursor;
import jp.co.cymevan.nekoatsume.GameHost;
import jp.co.cymevan.nekoatsume.GameScene;
import jp.co.cymevan.ui.ListWindow;

/** Pages, lists and scrolled views set up as the game's screens set them, driven by touches on the running game's view. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

	private GameScene scene;
	private GlHost in;

	@Before
	public void start() throws Exception {
		scene = new GameHost(new PrintStream(new ByteArrayOutputStream())).newGame().scene;
		in = scene.imageLoader;
	}

	@Test
	public void pagesFollowTheFingerAndSnapOntoAPage() {
		// as the catbook's pages
		AlbumCursor pages = new AlbumCursor(scene, 10, 1, 1);
		pages.setPosition(0, 0);
		pages.setSize(640, 960);
		pages.setGrid(1, 1);
		pages.setMode(1);
		for (int i = 0; i < 3; i++) pages.setItemData(pages.addItem(-1, "page"), 0, i);
		pages.scrollEnabled = true;
		pages.friction = 0.8f;
		pages.snapFrames = 31;
		pages.layout();
		pages.setSelected(0);

		// A 200-pixel drag, held still before lifting, is less than half of the 640-pixel page, so
		// the pages spring back.
		drag(pages, false, 400, 500, 300, true);
		assertEquals("less than half a page springs back", 0, settle(pages));
		// 400 pixels is past half a page, so the next page comes up.
		drag(pages, false, 400, 600, 200, true);
		assertEquals(1, settle(pages));
		// Lifting without the held frame leaves speed behind, so a flick of only 120 pixels turns
		// the page.
		drag(pages, false, 400, 400, 280, false);
		assertEquals("a flick turns the page", 2, settle(pages));
		drag(pages, false, 400, 400, 280, false);
		assertEquals("no page past the last", 2, settle(pages));
		// A negative velocity, set directly, moves back one page from 2.
		pages.velocity = -290;
		assertEquals("the arrow's turn", 1, settle(pages));
	}

	@Test
	public void aListGivesTheEnabledItemTappedUnlessDraggedAndScrollsWithinItsRows() {
		// as the album list: 12 rows of 96 px and 8 px apart, 8 shown
		AlbumCursor list = new AlbumCursor(scene, 100, 1, 1);
		list.setPosition(32, 120);
		list.setSize(510, 96);
		list.setGrid(8, 1);
		list.setStyle(3);
		// Rows are 96 high with 8 between them, so row n starts at 120 + 104n, and the 8 rows
		// shown take 8 × 104 − 8 = 824 pixels.
		list.setSpacing(12, 8);
		list.setMode(0);
		for (int i = 0; i < 12; i++) list.setItemData(list.addItem(-1, "album"), 0, 140 + i);
		list.scrollEnabled = true;
		list.layout();
		list.setItemEnabled(3, false);

		// y 376 falls in row 2 (328 to 424), and y 480 falls in row 3 (432 to 528), which is
		// disabled.
		assertEquals(2, tap(list, 200, 376));
		assertEquals("disabled", -1, tap(list, 200, 480));
		// x 580 lies past the rows' right edge at 32 + 510 = 542.
		assertEquals("beside the rows", -1, tap(list, 580, 376));
		// An upward drag of 208 pixels is two row pitches, so the tap at 376 then lands on row 4.
		drag(list, true, 200, 560, 352, true);
		assertEquals("moved, not tapped", -1, list.getSelectedItem(in));
		assertEquals("two rows up", 4, tap(list, 200, 376));
		// A long upward flick runs to the end: 12 rows need 1240 pixels, 416 more than the view
		// shows, so row 11 then covers 848 to 944.
		drag(list, true, 200, 800, 200, false);
		for (int i = 0; i < 30; i++) follow(list);
		assertEquals("the last row at the bottom", 11, tap(list, 200, 120 + 824 - 10));
	}

	@Test
	public void aViewScrollsWithTheFingerOrItsBarWithinItsContent() {
		// as the yard, 780 px wider than the screen
		ListWindow yard = new ListWindow(in, 0, 0, 640, 960, 1420, 960, 0.64f);
		yard.setBarRect(0, -200, 640, 40);
		// Dragging 300 pixels left scrolls by 300; the next drag of 600 would reach 900, so it
		// stops at 780.
		drag(yard, false, 400, 500, 200, true);
		assertEquals(300, yard.scrollX, 0);
		drag(yard, false, 400, 600, 0, true);
		assertEquals(780, yard.scrollX, 0);
		// The flick moves back 90 pixels and keeps sliding, ending more than 50 pixels further on
		// but not before 0.
		drag(yard, false, 400, 200, 290, false);
		for (int i = 0; i < 30; i++) follow(yard);
		assertTrue("slides on after a flick: " + yard.scrollX, yard.scrollX < 780 - 90 - 50 && yard.scrollX > 0);
		drag(yard, false, 400, 0, 600, false);
		for (int i = 0; i < 30; i++) follow(yard);
		assertEquals(0, yard.scrollX, 0);

		// as the food list: a bar beside the rows takes drags too
		ListWindow food = new ListWindow(in, 40, 140, 520, 700, 520, 1500, 0.95f);
		food.setBarRect(570, 140, 60, 700);
		assertEquals(326, food.thumbSize);
		// Moving the thumb 187 of its 374 pixels scrolls half of the 800-pixel range, 400; the
		// next drag runs past the end, so the scroll stops at 800 and the thumb at 374.
		drag(food, true, 600, 200, 387, true);
		assertEquals(400, food.scrollY, 1);
		assertEquals(187, food.thumbPosition, 1);
		drag(food, true, 600, 400, 900, true);
		assertEquals(800, food.scrollY, 0);
		assertEquals(374, food.thumbPosition);
	}

	/**
	 * A finger put down at from and moved 30 px a frame to to, along y if alongY (else x) and at across on the
	 * other axis, held still a frame if hold, then lifted; the cursor or view follows each frame.
	 */
	private void drag(Object follower, boolean alongY, int across, int from, int to, boolean hold) {
		int at = from;
		follow(follower, MotionEvent.ACTION_DOWN, alongY ? across : at, alongY ? at : across);
		while (at != to) {
			// Each step is the rest of the way, capped at 30 pixels in either direction, so the
			// loop lands exactly on to and ends.
			at += Math.max(-30, Math.min(30, to - at));
			follow(follower, MotionEvent.ACTION_MOVE, alongY ? across : at, alongY ? at : across);
		}
		// This extra frame at the same spot is what separates a held lift from a flick in the
		// tests above.
		if (hold) follow(follower, MotionEvent.ACTION_MOVE, alongY ? across : at, alongY ? at : across);
		follow(follower, MotionEvent.ACTION_UP, alongY ? across : at, alongY ? at : across);
	}

	/** One frame: the event given as (action, x, y), if any, reaches the view, then the cursor or view follows it. */
	private void follow(Object follower, int... event) {
		if (event.length == 3) {
			long now = SystemClock.uptimeMillis();
			scene.dispatchTouchEvent(MotionEvent.obtain(now, now, event[0], event[1], event[2], 0));
		}
		in.updateFrame();
		// A cursor is updated with the loader and true; any other follower is cast to ListWindow.
		if (follower instanceof AlbumCursor) ((AlbumCursor) follower).update(in, true);
		else ((ListWindow) follower).update();
	}

	/** Frames without a touch until the pages rest, as the catbook waits for; returns the page. */
	private int settle(AlbumCursor pages) {
		// At most 40 frames; the asserts after the loop fail if the pages have not come to rest by
		// then.
		for (int i = 0; i < 40 && (pages.velocity != 0 || pages.dragOffset != 0); i++) follow(pages);
		assertEquals(0, pages.dragOffset);
		assertEquals(0, pages.velocity, 0);
		return pages.currentPage();
	}

	/** The item a finger down and up at (x, y) picks, as the album list asks each frame. */
	private int tap(AlbumCursor list, int x, int y) {
		follow(list, MotionEvent.ACTION_DOWN, x, y);
		// Nothing is picked while the finger is still down.
		assertEquals(-1, list.getSelectedItem(in));
		follow(list, MotionEvent.ACTION_UP, x, y);
		return list.getSelectedItem(in);
	}
}
