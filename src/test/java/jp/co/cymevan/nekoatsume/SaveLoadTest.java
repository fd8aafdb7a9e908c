/*
 * Plays the tutorial, finishes the game, then edits files in the app's files directory and
 * relaunches the same host to see what loads. The first test marks a write as interrupted and
 * damages the main save, expecting the backup to load without a question while the options keep
 * the language and the yard's clock keeps its base. The second rewrites the save's version to 1,
 * expecting an upgrade to 10, a copy of the old save, unchanged fish and goods, and the news
 * advices a version-2 upgrade adds.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The system save with its backup and write-in-progress flag, the options file, and saves of
 * older versions brought up to the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveLoadTest {

	@Test
	public void anInterruptedWriteLoadsTheBackupWithTheYardsClockAndTheOptionsKeepTheLanguage() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = LifecycleTest.playTutorial(new GameHost(new PrintStream(shown, true, "UTF-8")).newGame());
		host.away(9).frames(250);		// one 5-minute step; the yard's clock carries the rest
		long carried = (Long) host.field("clockBase");
		File dir = host.activity.getFilesDir();
		byte[] save = read(dir, "savedata_system");
		assertArrayEquals(save, read(dir, "savedata_backup"));
		// A first byte of 0 means no write was left in progress after the last save.
		assertEquals(0, read(dir, "savedata_file_state")[0]);
		// The options file starts with the language as an int; 1 here is English.
		assertEquals("English", 1, ByteBuffer.wrap(read(dir, "savedata_option")).getInt(0));
		int fish = ((int[]) host.field("systemData"))[5];
		host.finish();

		// The main file was cut off after the backup was written: the flag still says so.
		ByteBuffer.wrap(save).putInt(5 * 4, fish + 1000);
		Files.write(new File(dir, "savedata_system").toPath(), save);
		// First byte 1 marks a write as in progress, the state the loader must treat as an
		// unfinished main file.
		Files.write(new File(dir, "savedata_file_state").toPath(), new byte[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		shown.reset();
		host.launch().frames(250);
		assertEquals(3, host.field("phase"));
		assertFalse(shown.toString("UTF-8"), shown.toString("UTF-8").contains("yes/no"));
		// Fish equal the original count, not count + 1000, so the backup was read.
		assertEquals(fish, ((int[]) host.field("systemData"))[5]);
		assertEquals(1, host.field("language"));
		assertEquals(carried, host.field("clockBase"));
	}

	@Test
	public void aVersion1SaveIsBroughtUpToVersion10() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = LifecycleTest.playTutorial(new GameHost(new PrintStream(shown, true, "UTF-8")).newGame());
		int[] placed = Arrays.copyOf((int[]) host.field("slotItems"), 10);
		int fish = ((int[]) host.field("systemData"))[5];
		host.finish();

		// The same save as an early version wrote it.
		File dir = host.activity.getFilesDir();
		byte[] save = read(dir, "savedata_system");
		// The first int of the save is its version.
		ByteBuffer.wrap(save).putInt(0, 1);
		Files.write(new File(dir, "savedata_system").toPath(), save);
		// The backup gets the same bytes, so both copies claim version 1.
		Files.write(new File(dir, "savedata_backup").toPath(), save);
		shown.reset();
		host.launch().frames(250);
		assertEquals(3, host.field("phase"));
		assertEquals(10, ByteBuffer.wrap(read(dir, "savedata_system")).getInt(0));
		// copyOf pads with zeros or cuts to 30000 bytes; the old save is kept in that size before
		// the upgrade.
		assertArrayEquals(Arrays.copyOf(save, 30000), read(dir, "savedata_backup_system"));
		assertEquals(fish, ((int[]) host.field("systemData"))[5]);
		assertArrayEquals(placed, Arrays.copyOf((int[]) host.field("slotItems"), 10));

		// Version 2 brought news for the player (flags 30 and 31).
		host.tap(320, 500).frames(30).tap(320, 500).frames(30).tap(320, 500).frames(30);
		String text = shown.toString("UTF-8");
		assertTrue(text, text.contains("advice: #21") && text.contains("advice: #22"));
	}

	private static byte[] read(File dir, String name) throws Exception {
		return Files.readAllBytes(new File(dir, name).toPath());
	}
}
