/*
 * Gives a saved player three goods, relaunches and checks the unlock advice, then opens the
 * wallpaper list. A locked entry opens no preview, and the unlocked one is refused with 60 fish
 * and bought with 300, which leaves 200 and sets bit 0 of systemData[22]. Saving to the device is
 * refused while storage permission is denied; once it is granted, the save writes one
 * 640-pixel-wide picture under wallpaper/Neko Atsume.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * A wallpaper unlocks once the player owns three goods; the wallpaper list (phase 16) shows it,
 * its preview buys it with fish (refused while the fish fall short) and then saves it to the device.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	@Test
	public void unlockPreviewBuyAndSaveToTheDevice() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = new GameHost(new PrintStream(shown, true, "UTF-8")).newGame();
		// A later run of a player past the tutorial who owns the box, the cushion and the tower.
		host.scene.setFlag(10);
		host.scene.clearFlag(1);
		host.scene.clearFlag(2);
		byte[] owned = (byte[]) host.field("itemProgress");
		// Progress 100 at items 4, 5 and 10 gives the box, cushion and tower as owned.
		owned[4] = owned[5] = owned[10] = 100;
		host.finish();
		host.launch().frames(250);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("advice: #30 A new wallpaper was unlocked!"));
		host.tap(320, 480).frames(10);
		host.press(0, 0).frames(20);
		host.press(62, 0).frames(20);
		host.press(61, 0).frames(40);
		assertEquals(16, host.field("phase"));

		host.press(14, 1).frames(10);
		assertEquals("a locked wallpaper has no preview", 2, host.field("state"));
		host.press(14, 0).frames(10);
		assertEquals(5, host.field("state"));
		int[] systemData = (int[]) host.field("systemData");
		// systemData[5] is the fish count; 60 is less than the price, so the first buy is refused.
		assertEquals(60, systemData[5]);
		shown.reset();
		host.press(63, 0).frames(10).press(12, 0).frames(10);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: You don't have enough / fish..."));
		host.tap(320, 480).frames(10);

		systemData[5] = 300;
		shown.reset();
		host.press(63, 0).frames(10).press(12, 0).frames(10);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("message: You bought a"));
		// 300 − 200 shows that the wallpaper costs 100 fish.
		assertEquals(200, systemData[5]);
		assertEquals(1, systemData[22] & 1);
		host.tap(320, 480).frames(10).tap(320, 480).frames(10);

		// Without storage access the save is refused; declining the settings, the preview shows its wallpaper again.
		shown.reset();
		CatbookAlbumCameraTest.answerPermission(host, false);
		// press(12, 1) declines the settings offer, which returns to the preview in state 5.
		host.press(64, 0).frames(10).tap(320, 480).frames(10).tap(320, 480).frames(10).press(12, 1).frames(10);
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("Storage access has not"));
		assertEquals(5, host.field("state"));
		assertNotNull(host.field("backImage"));

		// Granting the permission through Robolectric's shadow application lets the same save
		// button succeed.
		Shadows.shadowOf(host.activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
		shown.reset();
		host.press(64, 0).frames(10);
		String saved = shown.toString("UTF-8");
		assertTrue(saved, saved.contains("has been saved") && saved.contains("gallery: "));
		// Exactly one file is expected, so the test relies on that directory being empty before it
		// runs.
		File[] files = new File(Environment.getExternalStorageDirectory(), "wallpaper/Neko Atsume").listFiles();
		assertEquals(1, files.length);
		Bitmap picture = BitmapFactory.decodeFile(files[0].getPath());
		assertNotNull(picture);
		assertEquals(640, picture.getWidth());
	}
}
