/*
 * Each test starts from catsVisited, which sets flag 10, puts food out through
 * GameScene.resetSetting and moves the clock on until seenCat finds a cat. The tests then drive
 * the game with presses on sprite slots, taps, drags and frames through GameHost, and read its
 * private fields to check the result. The game's printed messages, intents and gallery saves go to
 * shown, which the tests search as text. Photos are files in the app's files directory named nk,
 * then 100000 + album, an underscore and the index. photo, pinch, twoFingers and answerPermission
 * supply the files and input that single presses cannot give.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The catbook (a cat's page, renaming it, its treasure), the albums (pages, best shot,
 * delete, move, share, a bought page) and the camera (a cat's photo cropped and saved to its album,
 * a full album, a screenshot through the storage permission, a panorama). Cats have visited before:
 * food is put out as the yard's placement does it and the player comes back four hours later.
 */
@RunWith(RobolectricTestRunner.class)
public class CatbookAlbumCameraTest {

	private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

	/**
	 * Everything the host prints lands here, and assertions look for its "message:", "intent:" and
	 * "gallery:" lines.
	 */
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

	@Test
	public void catbookShowsASeenCatThatIsRenamedAndShowsItsTreasure() throws Exception {
		GameHost host = catsVisited(0);
		int cat = seenCat(host);
		// Three presses, each followed by frames, reach phase 4, the catbook.
		host.press(0, -1).frames(10).press(48, -1).frames(10).press(2, -1).frames(40);
		assertEquals(4, host.field("phase"));
		// The next-page arrow lies over the first cell; it turns the page.
		host.press(11, -1).frames(40);
		assertEquals(1, host.field("pageNo"));
		host.press(10, -1).frames(40);
		host.press(14, cat).frames(30);
		assertEquals(100, host.field("state"));
		// Opening the cat's page moves its seen flag to 3.
		assertEquals(3, ((int[]) host.field("seenFlags"))[cat]);

		host.press(31, -1).frames(5);
		RenameDialog dialog = (RenameDialog) host.field("pendingRequest");
		assertEquals("Confirm", host.activity.positiveButton.getText().toString());
		dialog.nameField.setText("Tama");
		// The negative button drops the typed name; the positive button below keeps it.
		host.activity.negativeButton.performClick();
		host.frames(5);
		assertFalse("Tama".equals(((String[]) host.field("catNames"))[cat]));
		host.press(31, -1).frames(5);
		((RenameDialog) host.field("pendingRequest")).nameField.setText("Tama");
		host.activity.positiveButton.performClick();
		host.frames(5);
		assertEquals("Tama", ((String[]) host.field("catNames"))[cat]);

		// No treasure yet: its button does nothing. The yard's presentation sets the cat's flag.
		host.press(36, -1).frames(5);
		assertEquals(100, host.field("state"));
		// The flag number is the cat's album picture id plus 100; once it is set, the treasure
		// button opens state 101, and slot 1 returns to 100.
		host.scene.setFlag(((short[]) host.field("albumPictureIds"))[cat] + 100);
		host.press(36, -1).frames(5);
		assertEquals(101, host.field("state"));
		host.press(1, -1).frames(5);
		assertEquals(100, host.field("state"));

		// The activity made again (a configuration change) while the dialog shows: the game starts over.
		host.press(31, -1).frames(5);
		host.controller.recreate();
		// After recreate no fragment with the tag "tag" is found, so the open dialog is not
		// restored.
		assertNull(host.controller.get().getSupportFragmentManager().findFragmentByTag("tag"));

		host.finish();
		// A fresh launch reads the new name back, so the rename was stored.
		host.launch().frames(250);
		assertEquals("Tama", ((String[]) host.field("catNames"))[cat]);
	}

	@Test
	public void albumPagesBestShotDeleteMoveShareAndABoughtPage() throws Exception {
		GameHost host = catsVisited(0);
		int cat = seenCat(host);
		// savePhoto is private, so it is called through reflection with a bitmap, a file name and
		// true.
		Method save = GameScene.class.getDeclaredMethod("savePhoto", Bitmap.class, String.class, boolean.class);
		save.setAccessible(true);
		for (int i = 0; i < 18; i++) {
			Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
			// Each photo gets its own color, so the files differ and can be told apart by their
			// bytes.
			photo.eraseColor(0xff000000 | i * 10);
			save.invoke(host.scene, photo, "nk" + (100000 + cat) + "_" + i, true);
		}
		int[] systemData = (int[]) host.field("systemData");
		// With systemData[6] at 5 the page purchase below fails; at 25 it succeeds and leaves 15,
		// so a page costs 10.
		systemData[6] = 5;
		host.press(0, -1).frames(10).press(48, -1).frames(10).press(49, -1).frames(40);
		assertEquals(5, host.field("phase"));
		// The list: the Free Album, then the cat's album.
		host.tap(287, 272).frames(10);
		assertEquals(cat, host.field("albumId"));
		// The eighteen photos make three pages.
		assertEquals(3, host.field("albumPageCount"));

		host.press(55, -1).frames(5).press(12, 0).frames(10).tap(320, 480).frames(5);
		assertEquals(0, ((int[]) host.field("albumPageCounts"))[cat]);
		systemData[6] = 25;
		host.press(55, -1).frames(5).press(12, 0).frames(10).tap(320, 480).frames(5);
		assertEquals(1, ((int[]) host.field("albumPageCounts"))[cat]);
		assertEquals(15, systemData[6]);

		// A drag of 400 pixels to the left shows the next page, and the drag back to the right
		// returns to the first.
		host.drag(500, 500, 100, 500);
		assertEquals(1, host.field("pageIndex"));
		host.drag(100, 500, 500, 500);
		assertEquals(0, host.field("pageIndex"));

		host.press(24, 2).frames(5).press(24, 2).frames(5);
		assertEquals(2, ((int[]) host.field("bestShots"))[cat]);
		byte[] third = photo(host, cat, 2);
		host.press(52, -1).frames(5).press(12, 0).frames(10);
		assertEquals(0, ((int[]) host.field("bestShots"))[cat]);
		// After the delete the files close up: the last name, _17, is gone, and the photo that was
		// at index 2 is now at index 1.
		assertFalse(new File(host.activity.getFilesDir(), "nk" + (100000 + cat) + "_17.png").exists());
		assertTrue(Arrays.equals(third, photo(host, cat, 1)));

		byte[] first = photo(host, cat, 0);
		// The moved photo lands as photo 0 of album 140, the first row of the list, and the cat's
		// album loses its last file name, _16.
		host.press(24, 1).frames(5).press(53, -1).frames(10);
		host.tap(287, 168).frames(10);
		assertTrue(Arrays.equals(first, photo(host, 140, 0)));
		assertFalse(new File(host.activity.getFilesDir(), "nk" + (100000 + cat) + "_16.png").exists());

		Intent send = new Intent(Intent.ACTION_SEND).setType("image/png");
		ResolveInfo twitter = new ResolveInfo();
		twitter.activityInfo = new ActivityInfo();
		twitter.activityInfo.packageName = "com.twitter.android";
		twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
		// A resolver entry for ACTION_SEND with image/png gives the share a target to name in its
		// intent.
		Shadows.shadowOf(host.activity.getPackageManager()).addResolveInfoForIntent(send, twitter);
		host.press(24, 1).frames(5).press(54, -1).frames(10);
		String out = shown.toString("UTF-8");
		assertTrue(out, out.contains("intent: Intent { act=android.intent.action.SEND typ=image/png")
				&& out.contains("cmp=com.twitter.android/com.twitter.composer.ComposerActivity"));
		host.finish();
	}

	@Test
	public void cameraSavesACroppedPhotoReplacesInAFullAlbumAndSavesShotsToTheGallery() throws Exception {
		GameHost host = new GameHost(new PrintStream(shown, true, "UTF-8")).newGame();
		// The yard was expanded (the panorama needs it).
		host.scene.setFlag(20);
		host = catsVisited(host, 0);
		host.press(0, -1).frames(10).press(6, -1).frames(60);
		assertEquals(11, host.field("phase"));
		host.press(21, -1).frames(10);
		assertEquals(2, host.field("cameraMode"));
		// A second finger dragged while the first holds the photo grows the crop.
		SpriteDrawer card = host.scene.spriteDrawer;
		// The center of slot 12's rectangle, where the photo card lies.
		int x = card.posX[12] + card.widths[12] / 2, y = card.posY[12] + card.heights[12] / 2;
		pinch(host, x, y, 40, 500, 100, 600);
		// A tap that rests on the card a third of a second takes the photo.
		host.frames(10).drag(x, y, x, y);
		int cat = (Integer) host.field("albumId");
		assertTrue(((Bitmap) host.field("photoBitmap")).getWidth() > 300);
		host.press(12, 0).frames(10);
		File first = new File(host.activity.getFilesDir(), "nk" + (100000 + cat) + "_0.png");
		assertTrue(first.exists());

		// Copies of the first photo fill indexes 1 to 17, 18 in all, so the album is full.
		for (int i = 1; i < 18; i++) {
			Files.copy(first.toPath(), new File(host.activity.getFilesDir(), "nk" + (100000 + cat) + "_" + i + ".png").toPath());
		}
		host.tap(320, 480).frames(10).press(21, -1).frames(10).press(21, -1).frames(10).press(12, 0).frames(10);
		assertTrue(shown.toString("UTF-8").contains("message: The album is full. Please / select a pic to replace."));
		host.tap(320, 480).frames(10);
		File fourth = new File(host.activity.getFilesDir(), "nk" + (100000 + cat) + "_3.png");
		assertTrue(fourth.delete());
		// Slot 32 with 3 chooses photo 3 to replace, and the save writes _3 again.
		host.press(32, 3).frames(10).press(12, 0).frames(10);
		assertTrue(fourth.exists());
		assertEquals(80, host.field("state"));

		// A screenshot: the storage permission is refused, then granted in the app's settings.
		host.tap(320, 480).frames(10).press(19, -1).frames(5);
		// The first answer refuses; the following press and taps go through to the app-settings
		// intent, and the second answer grants.
		answerPermission(host, false);
		host.press(20, -1).frames(30).tap(320, 480).frames(10).tap(320, 480).frames(10);
		answerPermission(host, true);
		host.press(12, 0).frames(10);
		String out = shown.toString("UTF-8");
		assertTrue(out, out.contains("message: Storage access has not  / been authorized.")
				&& out.contains("intent: Intent { act=android.settings.APPLICATION_DETAILS_SETTINGS")
				&& out.contains("message: The picture has been saved."));
		assertTrue(out, out.contains("gallery: ") && out.contains("/screen shot/Neko Atsume/"));

		// A panorama: the tab lies over the screenshot mode's full-screen shutter.
		host.tap(320, 480).frames(10).press(34, -1).frames(5).press(33, -1).frames(40);
		// The panorama's width, 1420, is the expanded yard's full width.
		assertEquals(1420, BitmapFactory.decodeFile((String) host.field("lastSavedPath")).getWidth());
		host.finish();
	}

	/** A first run, then food put out in a bowl and four hours away. */
	private GameHost catsVisited(int bowl) throws Exception {
		return catsVisited(new GameHost(new PrintStream(shown, true, "UTF-8")).newGame(), bowl);
	}

	private GameHost catsVisited(GameHost host, int bowl) throws Exception {
		host.scene.setFlag(10);
		Method place = GameScene.class.getDeclaredMethod("resetSetting", int.class, int.class);
		place.setAccessible(true);
		// resetSetting(bowl, 0) puts food out in the given bowl, as the yard's placement does.
		place.invoke(host.scene, bowl, 0);
		// Four hours away, then frames so the game takes in the return.
		host.away(240).frames(50);
		// Until a cat is in the yard when the player comes back.
		for (int i = 0; i < 10 && seenCat(host) < 0; i++) {
			host.away(60).frames(50);
		}
		assertTrue("no cat in the yard", seenCat(host) >= 0);
		return host;
	}

	/**
	 * The first of the cats 0 to 3 (the catalogue's first page) in the yard now, which the player
	 * has seen there; -1 when there is none.
	 */
	private static int seenCat(GameHost host) {
		int[] seen = (int[]) host.field("seenFlags");
		for (int cat = 0; cat < 4; cat++) {
			// A cat counts when the player has seen it (its flag is not zero) and isAway is true
			// for it.
			if (seen[cat] != 0 && host.scene.isAway(cat)) {
				return cat;
			}
		}
		return -1;
	}

	private static byte[] photo(GameHost host, int album, int index) throws Exception {
		// Reads an album photo's file as bytes, so two photos can be compared for equality.
		return Files.readAllBytes(new File(host.activity.getFilesDir(), "nk" + (100000 + album) + "_" + index + ".png").toPath());
	}

	/** A first finger held at (x, y) while a second goes down at (x1, y1), moves to (x2, y2) and lifts. */
	private static void pinch(GameHost host, int x, int y, int x1, int y1, int x2, int y2) {
		long t = SystemClock.uptimeMillis();
		// The first finger goes down alone; each later step comes a frame apart, and the finger
		// lifts with an event time 200 ms after it went down.
		host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		host.frames(1);
		host.scene.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_DOWN, x, y, x1, y1));
		host.frames(1);
		host.scene.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_MOVE, x, y, x2, y2));
		host.frames(1);
		host.scene.dispatchTouchEvent(twoFingers(t, MotionEvent.ACTION_POINTER_UP, x, y, x2, y2));
		host.frames(1);
		host.scene.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
		host.frames(1);
	}

	private static MotionEvent twoFingers(long t, int action, int x, int y, int x1, int y1) {
		MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			fingers[i] = new MotionEvent.PointerProperties();
			fingers[i].id = i;
			fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = i == 0 ? x : x1;
			at[i].y = i == 0 ? y : y1;
		}
		// POINTER_DOWN and POINTER_UP carry the changing pointer's index in bits 8 and up; index 1
		// makes the second finger the one that goes down or up, for example ACTION_POINTER_DOWN 5
		// becomes 5 | 256 = 261. MOVE carries no index.
		int masked = action == MotionEvent.ACTION_MOVE ? action : action | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// Two pointers with a precision of 1 on both axes and no meta state, buttons or flags.
		return MotionEvent.obtain(t, SystemClock.uptimeMillis(), masked, 2, fingers, at, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}

	/**
	 * The player's answer to the next storage-permission request. The game waits for it inside its
	 * frame (requestStoragePermission), so the answer comes from another thread, once the request is
	 * made, and is delivered as the system delivers it.
	 */
	static void answerPermission(final GameHost host, final boolean grant) {
		Thread player = new Thread() {
			@Override
			public void run() {
				try {
					// Polls every 20 ms until the activity records a pending permission request,
					// so the answer never arrives before the game asks.
					while (!(Boolean) ReflectionHelpers.getField(host.activity, "mHasCurrentPermissionsRequest")) {
						Thread.sleep(20);
					}
					if (grant) {
						// Granting on the application's shadow first makes later permission checks
						// agree with the answer.
						Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
					}
					// 0 and -1 are PackageManager.PERMISSION_GRANTED and PERMISSION_DENIED.
					Intent result = new Intent()
							.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { STORAGE })
							.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { grant ? 0 : -1 });
					// The result goes through dispatchActivityResult with the who string Activity
					// uses for permission requests and request code 100, the path by which the
					// system delivers a permission answer.
					ReflectionHelpers.callInstanceMethod(Activity.class, host.activity, "dispatchActivityResult",
							ClassParameter.from(String.class, "@android:requestPermissions:"),
							ClassParameter.from(int.class, 100), ClassParameter.from(int.class, Activity.RESULT_OK),
							ClassParameter.from(Intent.class, result), ClassParameter.from(String.class, "answer"));
				} catch (InterruptedException e) {
					// Restores the interrupt flag and ends without answering.
					Thread.currentThread().interrupt();
				}
			}
		};
		// A daemon thread does not keep the test process alive if no request ever comes.
		player.setDaemon(true);
		player.start();
	}
}
