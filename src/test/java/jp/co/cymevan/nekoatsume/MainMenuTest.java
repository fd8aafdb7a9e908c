/*
 * Plays a new game, marks the save as past the tutorial, and walks the main menu. It opens and
 * closes the menu, closes a sub-panel, visits each entry of SCREENS and returns, works the help
 * list's sections and scroll bar, and uses the settings panel, whose volumes, memory mode and
 * language must survive a finish and a launch. The sprite drawer's layer tells which popup is on
 * top: 0 with none, 5 for the menu and 6 for a sub-panel.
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
import org.robolectric.util.ReflectionHelpers;

/**
 * The main menu opens, closes and reaches every screen, each of which is left again. The help
 * screen. The settings panel (volumes, language, memory mode), kept over a restart.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/** Menu entries: the sub-panel button (-1 for none), the entry's action and the phase it opens. */
	private static final int[][] SCREENS = { { -1, 6, 11 }, { 48, 2, 4 }, { 48, 49, 5 }, { 48, 35, 13 }, { 62, 3, 6 },
		{ 62, 61, 16 }, { -1, 5, 8 }, { -1, 4, 7 }, { 47, 8, 10 }, { 47, 37, 14 }, { 47, 44, 15 } };

	@Test
	public void menuReachesAndLeavesEveryScreen() throws Exception {
		GameHost host = pastTutorial(new GameHost(new PrintStream(new ByteArrayOutputStream(), true)).newGame());
		host.press(0, -1).frames(10);
		assertTrue(menuOpen(host));
		assertEquals(5, host.scene.spriteDrawer.getLayer());
		host.press(1, -1).frames(10);
		assertFalse(menuOpen(host));
		assertEquals(0, host.scene.spriteDrawer.getLayer());

		// A sub-panel's close button closes the sub-panel only.
		host.press(0, -1).frames(10).press(48, -1).frames(5);
		assertEquals(6, host.scene.spriteDrawer.getLayer());
		host.press(1, -1).frames(5);
		assertTrue(menuOpen(host));
		host.press(1, -1).frames(10);
		assertFalse(menuOpen(host));

		// For each entry: open the menu, open its sub-panel if it has one, press the entry, and
		// check its phase with the menu closed.
		for (int[] screen : SCREENS) {
			String name = "menu entry " + screen[1];
			host.press(0, -1).frames(10);
			if (screen[0] >= 0) {
				host.press(screen[0], -1).frames(5);
			}
			host.press(screen[1], -1).frames(60);
			assertEquals(name, screen[2], host.field("phase"));
			assertFalse(name, menuOpen(host));
			if (screen[2] == 11) {
				// The camera has no menu button; its back button leaves to the yard.
				host.press(1, -1).frames(60);
				assertEquals(3, host.field("phase"));
				continue;
			}
			// The menu opens over the screen and one close goes back to it.
			host.press(0, -1).frames(10);
			assertTrue(name, menuOpen(host));
			host.press(1, -1).frames(10);
			assertFalse(name, menuOpen(host));
			assertEquals(name, screen[2], host.field("phase"));
		}

		// Action 9 brings the game to the yard (phase 3), where the settings and daily panels are
		// checked by their open flags rather than by phase.
		host.press(0, -1).frames(10).press(9, -1).frames(60);
		assertEquals(3, host.field("phase"));
		host.press(0, -1).frames(10).press(7, -1).frames(5);
		assertTrue((Boolean) host.field("settingsOpen"));
		host.press(1, -1).frames(5);
		assertFalse((Boolean) host.field("settingsOpen"));
		host.press(0, -1).frames(10).press(26, -1).frames(5);
		assertTrue((Boolean) host.field("dailyPanelOpen"));
		host.press(1, -1).frames(5);
		assertFalse((Boolean) host.field("dailyPanelOpen"));
		assertEquals(3, host.field("phase"));
	}

	@Test
	public void helpOpensSectionsScrollsAndIsLeft() throws Exception {
		GameHost host = pastTutorial(new GameHost(new PrintStream(new ByteArrayOutputStream(), true)).newGame());
		host.press(0, -1).frames(10).press(47, -1).frames(5).press(8, -1).frames(60);
		assertEquals(10, host.field("phase"));
		int closed = (Integer) host.field("listHeight");
		// With every section closed, the list is 30 + 10 rows of 110 + 20 = 1150 pixels high.
		assertEquals(30 + 10 * 110 + 20, closed);

		// The tap falls 50 pixels below the first row's top, which is the list's top at 140 plus
		// 30.
		host.tap(300, 140 + 30 + 50).frames(3);
		boolean[] open = (boolean[]) host.field("toggled");
		assertTrue(open[0]);
		assertTrue((Integer) host.field("listHeight") > closed);

		// Dragging the scroll bar down brings the last section into view.
		host.drag(600, 200, 600, 830);
		Object list = host.field("scrollList");
		// scrollY is a public field of the list object, read through getField and widened from
		// whatever number type it has.
		float scrollY = ((Number) list.getClass().getField("scrollY").get(list)).floatValue();
		assertTrue(scrollY > 0);
		int[][] entries = (int[][]) host.field("listEntries");
		int last = 0;
		// Finds the row whose first two entries are 10 and 9; its third entry is the row's top
		// within the list. The loop runs past the array if no such row exists.
		while (entries[last][0] != 10 || entries[last][1] != 9) {
			last++;
		}
		// The same tap as before: the list top 140 plus the row's top, less the scroll, plus 50.
		host.tap(300, (int) (140 + entries[last][2] - scrollY + 50)).frames(3);
		assertTrue(open[9]);

		// The menu over the help keeps its sections; the back key leaves to the yard.
		host.press(0, -1).frames(10).press(1, -1).frames(10);
		// open is still the array read before, so it shows the state after the menu closes without
		// reading the field again.
		assertTrue(open[0] && open[9]);
		host.back().frames(60);
		assertEquals(3, host.field("phase"));
	}

	@Test
	public void settingsChangeVolumesLanguageAndMemoryAndKeepThem() throws Exception {
		GameHost host = pastTutorial(new GameHost(new PrintStream(new ByteArrayOutputStream(), true)).newGame());
		host.press(0, -1).frames(10).press(7, -1).frames(5);
		int[] music = (int[]) host.field("bgmSliderPos");
		int[] sound = (int[]) host.field("seSliderPos");
		for (int i = 0; i < 3; i++) {
			// Each pass taps the music slider at step 2 and the sound slider at step 10 of
			// 33-pixel steps, 5 pixels in and 10 down; the loop runs three passes.
			host.tap(music[0] + 2 * 33 + 5, music[1] + 10).tap(sound[0] + 10 * 33 + 5, sound[1] + 10);
		}
		int[] systemData = (int[]) host.field("systemData");
		assertEquals(4, systemData[3]);
		assertEquals(10, systemData[2]);
		// The player's volumes are ten times the stored steps: 4 gives 40 and 10 gives 100.
		assertEquals(40, volume(host, "bgmVolume"));
		assertEquals(100, volume(host, "seVolume"));

		host.tap(140, 630).frames(2);
		assertEquals(1, systemData[16]);
		host.tap(210, 535).frames(2);
		assertEquals(0, host.field("chosenLanguage"));
		// Closing with a new language or memory mode restarts the game from loading.
		host.press(1, -1).frames(250);
		assertEquals(3, host.field("phase"));
		assertEquals(0, host.field("language"));
		assertTrue(new File(host.activity.getFilesDir(), "savedata_option").exists());

		host.finish();
		// The relaunch reloads from the files, so the values below come from a new scene's
		// systemData.
		host.launch().frames(250);
		assertEquals(3, host.field("phase"));
		systemData = (int[]) host.field("systemData");
		assertEquals(4, systemData[3]);
		assertEquals(10, systemData[2]);
		assertEquals(1, systemData[16]);
		assertEquals(0, host.field("language"));
		assertEquals(40, volume(host, "bgmVolume"));
		assertEquals(100, volume(host, "seVolume"));
	}

	/**
	 * A save past the tutorial, with the yard expanded and one wallpaper unlocked, so that every menu entry is
	 * offered: the tutorial's flags cleared, its advice dismissed, flag 10 (tutorial done), 20 (yard expanded) and
	 * 49/50 (their advice seen) set, and the first wallpaper's bit in systemData[20].
	 */
	private static GameHost pastTutorial(GameHost host) {
		// With advice at 0, no advice is shown.
		ReflectionHelpers.setField(host.scene, "advice", 0);
		host.scene.clearFlag(1);
		host.scene.clearFlag(2);
		for (int flag : new int[] { 10, 20, 49, 50 }) {
			host.scene.setFlag(flag);
		}
		((int[]) host.field("systemData"))[20] = 1;
		// The frames let the scene draw with the changed flags before the first press reads its
		// buttons.
		return host.frames(2);
	}

	/** The main popup is drawn over the screen (and a tap outside its box closes it). */
	private static boolean menuOpen(GameHost host) {
		return (Boolean) host.field("mainMenuOpen");
	}

	private static int volume(GameHost host, String name) {
		// Reads the volume from the scene's sound player by reflection.
		return (Integer) GameHost.get(host.field("soundPlayer"), name);
	}
}
