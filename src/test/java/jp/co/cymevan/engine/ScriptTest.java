/*
 * Builds a script file in memory and runs it through the game's ScenarioLoader, answering its
 * waits with taps on a GlHost that serves that file alongside the game's assets. script and
 * commands write the layout the runner reads: an entry table of names and byte offsets, then u16
 * command words and length-prefixed texts. The main test checks waiting for taps, page turns,
 * calls into another file and back, wrapping at the window's line length, and the errors for
 * missing entries. The second test checks GlHost.splitLines.
 */
package jp.co.cymevan.engine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jp.co.cymevan.nekoatsume.GameHost;
import jp.co.cymevan.nekoatsume.GameScene;
import jp.co.cymevan.nekoatsume.ScenarioLoader;

/** The game's script runner on a script of the test's own that shows messages and calls the game's evt00_data. */
@RunWith(RobolectricTestRunner.class)
public class ScriptTest {

	private GlHost files;

	@Test
	public void anEntryWaitsForTapsOnItsMessagesCallsReturnsAndEnds() throws Exception {
		GameHost host = new GameHost(new PrintStream(new ByteArrayOutputStream())).newGame();
		GameScene scene = host.scene;
		// MAIN shows Mike's four-line message, calls ENTRY_04_TAKARA in evt00_data and then SUB in
		// this file, then ends; SUB shows a 30-character message; BAD calls an entry that is not
		// in the table.
		final byte[] script = script(new String[] { "MAIN", "SUB", "BAD" },
				commands(1, "Mike", "one%rtwo%rthree%rfour", 2, 0, "evt00_data", "ENTRY_04_TAKARA", 2, 0, "test_data", "SUB", 0),
				commands(1, "Tama", "abcdefghijklmnopqrstuvwxyz0123", 0),
				commands(2, 0, "test_data", "NOPE", 0));
		// the game's own runner, reading this script besides the game's assets
		files = new GlHost(host.activity, scene.graphics) {
			@Override
			public InputStream openAsset(String name) throws IOException {
				return name.equals("test_data") ? new ByteArrayInputStream(script) : super.openAsset(name);
			}
		};
		files.setSuspended(false);
		GlHost assets = scene.imageLoader;
		// The scene's loader is swapped only around the runner's construction and restored right
		// after, so the rest of the scene keeps the game's own loader.
		scene.imageLoader = files;
		ScenarioLoader runner = new ScenarioLoader(scene);
		scene.imageLoader = assets;

		runner.loadEntry("test_data", "MAIN");
		runner.step();
		runner.step();
		assertEquals("waits for a tap", 2, runner.getStatus());
		assertEquals("Mike", GameHost.get(scene.menu, "name"));
		for (int i = 0; i < 6; i++) scene.menu.tickSlot(2, scene);
		Field count = GameScene.class.getDeclaredField("itemCount");
		count.setAccessible(true);
		// The count is read and then zeroed, so finding its old value again shows that the call
		// into evt00_data ran.
		int loaded = count.getInt(scene);
		count.setInt(scene, 0);
		tap(runner);
		tap(runner);
		assertEquals("on the last page", 3, GameHost.get(scene.menu, "offset"));
		assertEquals(2, runner.getStatus());
		tap(runner);
		// the call into evt00_data filled the treasures, and the second call shows its message
		assertEquals(loaded, host.field("itemCount"));
		assertEquals(2, runner.getStatus());
		// The 30 characters are cut at 27, leaving 3 on the second line.
		assertArrayEquals("cut at 27", new String[] { "abcdefghijklmnopqrstuvwxyz0", "123" },
				(String[]) GameHost.get(scene.menu, "lines"));
		tap(runner);
		tap(runner);
		assertEquals("back from the call to the end of MAIN", 0, runner.getStatus());

		// Loading BAD succeeds; the error comes only when its call runs.
		runner.loadEntry("test_data", "BAD");
		try {
			runner.step();
			fail("called a missing entry");
		} catch (IllegalStateException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("missing entry"));
		}
		try {
			// A missing entry given to loadEntry fails at once, and the message names it.
			runner.loadEntry("evt00_data", "NOPE");
			fail("started a missing entry");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("NOPE"));
		}
		runner.loadEntry("evt00_data", "ENTRY_04_TAKARA");
		runner.step();
		assertEquals(0, runner.getStatus());

		// the English texts of the script come with their brackets marked up
		assertEquals("First, buy a @cc1111ff@Cardboard Box@cb@.", scene.scriptTexts[11][0]);
	}

	@Test
	public void aTextIsCutAtItsLineMarksAndTheLinesLeftOverAreEmptied() {
		String[] lines = { "old", "old", "old" };
		// The two pieces fill the first two slots, and the third slot, with no piece left for it,
		// is emptied rather than keeping "old".
		GlHost.splitLines("You received a memento%rfrom Mike.", lines);
		assertArrayEquals(new String[] { "You received a memento", "from Mike.", "" }, lines);
	}

	private void tap(ScenarioLoader runner) {
		long now = SystemClock.uptimeMillis();
		// The press and lift go straight to the loader's onTouch, a frame takes them in before the
		// runner steps, and a second frame follows the step.
		files.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 320, 700, 0));
		files.onTouch(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 320, 700, 0));
		files.updateFrame();
		runner.step();
		files.updateFrame();
	}

	/** A script file: the entry table, then each entry's commands. */
	private static byte[] script(String[] names, byte[]... entries) throws IOException {
		int offset = 2;
		// Each table entry is a writeUTF name (a 2-byte length plus its bytes, which equals
		// name.length() for these ASCII names) and a 4-byte offset; after the 2-byte count, MAIN,
		// SUB and BAD put the first entry at 2 + 10 + 9 + 9 = 30.
		for (String name : names) offset += 2 + name.length() + 4;
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		out.writeShort(names.length);
		for (int i = 0; i < names.length; i++) {
			out.writeUTF(names[i]);
			out.writeInt(offset);
			// Each entry starts where the previous entry's bytes end.
			offset += entries[i].length;
		}
		for (byte[] entry : entries) out.write(entry);
		return file.toByteArray();
	}

	/** Commands: numbers as u16, texts as a u16 length and their bytes. */
	private static byte[] commands(Object... parts) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (Object part : parts) {
			// Any part that is not a String must be an Integer, or the cast throws; writeShort
			// keeps only the low 16 bits.
			if (part instanceof String) out.writeUTF((String) part);
			else out.writeShort((Integer) part);
		}
		return bytes.toByteArray();
	}
}
