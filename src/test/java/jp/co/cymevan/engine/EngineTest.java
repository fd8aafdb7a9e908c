/*
 * Drives the engine through a fresh game from GameHost, sending touches to the scene's view and
 * stepping frames by hand through the scene's image loader. The touch test places slots on a
 * SpriteDrawer and checks the value pollPressed sends after each frame. The other tests load
 * images from packs, step an animation while recording its draws, set music and sound-effect
 * volumes, and run GL frames on a stub to check screen captures. frame dispatches its events
 * before it runs updateFrame, so the events of one call always fall into the same frame.
 */
package jp.co.cymevan.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSoundPool;

import jp.co.cymevan.framework.SpriteManager;
import jp.co.cymevan.nekoatsume.GameHost;
import jp.co.cymevan.nekoatsume.GameScene;
import jp.co.cymevan.nekoatsume.SpriteDrawer;
import stub.gl.StubGL;

/** The engine rules the game's screens rest on, in the running game: touches on slots, packs, animations, sound, frames. */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private GameHost host;
	private GameScene scene;
	private GlHost in;

	@Before
	public void start() throws Exception {
		// Whatever the game prints goes to a buffer that is never read.
		host = new GameHost(new PrintStream(new ByteArrayOutputStream())).newGame();
		scene = host.scene;
		in = scene.imageLoader;
	}

	@Test
	public void aTouchSendsTheLowestEnabledSlotOfTheCurrentLayerWhenLiftedInsideIt() {
		SpriteDrawer d = new SpriteDrawer(scene);
		d.touchEnabled = true;
		// The numbers after null are a slot's left, top, width and height, then the value it sends
		// and its tag, as the taps below bear out: slot 3 covers 100,100 to 300,200 and slot 5
		// covers 250,100 to 350,200.
		d.setSprite(3, 1000, 1000, -1, null, 100, 100, 200, 100, 7, 30);
		d.setSprite(5, 1000, 1000, -1, null, 250, 100, 100, 100, 8, 50);
		d.setSprite(6, 1000, 1000, -1, null, 400, 100, 100, 100, 9, 60);
		d.disableButton(6);
		// The points make a triangle with corners at 100,500, 300,500 and 100,700, so 120,520 lies
		// inside it and 280,680 lies past its long edge.
		d.setPointArray(8, new int[][] { { 0, 0 }, { 200, 0 }, { 0, 200 }, { 0, 0 } }, 100, 500, 11, 80);
		d.setLayer(1);
		d.setSprite(7, 1000, 1000, -1, null, 100, 300, 100, 100, 10, 70);
		d.setLayer(0);

		// 275,150 lies in both slot 3 and slot 5, and the lower slot wins with 7; 320,150 lies
		// only in slot 5.
		assertEquals(7, tap(d, 275, 150));
		assertEquals(30, d.getTag(0));
		assertEquals(8, tap(d, 320, 150));
		assertEquals(50, d.getTag(0));
		assertEquals("disabled", -1, tap(d, 450, 150));
		assertEquals("on layer 1", -1, tap(d, 150, 350));
		assertEquals(11, tap(d, 120, 520));
		assertEquals(80, d.getTag(0));
		assertEquals("outside the triangle", -1, tap(d, 280, 680));
		// Moving the shape 300 to the right takes 120,520 out of it and puts 420,520 in.
		d.setOffset(8, 300, 0);
		assertEquals(-1, tap(d, 120, 520));
		assertEquals(11, tap(d, 420, 520));
		// a tap made between two frames is seen, and sends on the next one
		assertEquals(-1, frame(d, MotionEvent.ACTION_DOWN, 120, 150, MotionEvent.ACTION_UP, 120, 150));
		assertEquals(7, frame(d));
		// The finger goes down inside slot 3 and moves to 120,260, below the slot's bottom edge at
		// 200, so lifting there sends nothing.
		frame(d, MotionEvent.ACTION_DOWN, 120, 150);
		frame(d, MotionEvent.ACTION_MOVE, 120, 260);
		assertEquals("dragged off", -1, frame(d, MotionEvent.ACTION_UP, 120, 260));
		frame(d, MotionEvent.ACTION_DOWN, 120, 150);
		// Moving off and lifting in the same frame also sends nothing, so the spot where the
		// finger lifts decides, not the spot where it pressed.
		assertEquals("lifted off it", -1, frame(d, MotionEvent.ACTION_MOVE, 120, 260, MotionEvent.ACTION_UP, 120, 260));
		// an arrow (auto-repeat) sends on the press and every few frames while held, not when lifted
		d.setSprite(9, 1000, 1000, -1, null, 500, 800, 100, 100, 12, 90);
		d.autoRepeat[9] = true;
		assertEquals(12, frame(d, MotionEvent.ACTION_DOWN, 550, 850));
		int sent = 0;
		// Twenty more held frames send 12 only twice, so the repeat waits several frames between
		// sends.
		for (int i = 0; i < 20; i++) sent += frame(d) == 12 ? 1 : 0;
		assertEquals(2, sent);
		assertEquals(-1, frame(d, MotionEvent.ACTION_UP, 550, 850));
		// a layer change drops the touch held; then only the new layer answers
		frame(d, MotionEvent.ACTION_DOWN, 120, 150);
		d.setLayer(1);
		assertEquals(-1, frame(d, MotionEvent.ACTION_UP, 120, 150));
		assertEquals(-1, tap(d, 120, 150));
		assertEquals(10, tap(d, 150, 350));
		assertEquals(70, d.getTag(0));
	}

	@Test
	public void aPackGivesItsImagesByIndexAndAReleasedTextureLeavesTheGl() throws Exception {
		// The host's GL is the stub, so glIsTexture tells whether a texture name is still
		// allocated.
		StubGL gl = (StubGL) GameHost.get(host, "gl");
		in.openArchive(1, "img_a_face");
		in.openArchive(2, "img_takara");
		Texture jar = in.loadTexture(2, 63);
		assertEquals(120, jar.width);
		assertEquals(128, jar.atlasHeight);
		assertEquals(140, in.loadTexture(2, 64).width);
		assertEquals(100, in.loadTexture(1, 0).height);
		// An index that has no image in the pack gives null rather than throwing.
		assertNull(in.loadTexture(2, 5));
		assertTrue(gl.glIsTexture(jar.glId));
		// The name is kept before the release because releaseTexture sets glId to 0.
		int name = jar.glId;
		in.releaseTexture(jar);
		assertFalse(gl.glIsTexture(name));
		assertEquals(0, jar.glId);
	}

	@Test
	public void anAnimationStepsThroughTheFramesAndMotionsOfItsAnm() {
		final List<String> drawn = new ArrayList<String>();
		// This renderer only records each glyph call as its source position, size and screen
		// position, so a drawn frame can be compared as text.
		SpriteRenderer g = new SpriteRenderer() {
			@Override
			public void drawGlyphAnchored(Texture t, int s, int u, int w, int h, float x, float y, int anchor) {
				drawn.add(s + "," + u + " " + w + "x" + h + " at " + (int) x + "," + (int) y);
			}
		};
		in.openArchive(0, "anm_neko");
		Sprite cat = new Sprite(in);
		cat.setAnimation(in.loadAnimation(0, 0), 0);
		String first = "[0,0 100x76 at 150,324]", second = "[0,0 100x76 at 150,321]";
		// The first frame lasts 19 updates and the 20th moves to the second; 20 more updates bring
		// back the first.
		for (int i = 0; i < 19; i++) cat.update();
		assertEquals(first, shown(cat, g, drawn));
		cat.update();
		assertEquals(second, shown(cat, g, drawn));
		for (int i = 0; i < 20; i++) cat.update();
		assertEquals(first, shown(cat, g, drawn));
		cat.update(25);
		assertEquals(second, shown(cat, g, drawn));
		cat.update(45);
		assertEquals(first, shown(cat, g, drawn));
		// A motion chosen with setMotion shows on the very next draw, with no update in between.
		cat.setMotion(3);
		assertEquals("[0,0 100x76 at 150,312]", shown(cat, g, drawn));
		// a timed motion plays for its ticks, then the chosen one again
		cat.setAnimation(1, 3);
		cat.reset();
		cat.reset();
		assertEquals("[0,19 100x57 at 150,343]", shown(cat, g, drawn));
		cat.reset();
		assertEquals("[0,0 100x76 at 150,312]", shown(cat, g, drawn));
		cat.setMotion(2);
		assertEquals("[0,0 100x38 at 150,362]", shown(cat, g, drawn));
		cat.setMotion(9);
		assertEquals("past the last motion", "[0,0 100x76 at 150,312]", shown(cat, g, drawn));
		// The rect at 10,20 is 100 wide and 57 high, the size of the frame drawn from 0,19 above;
		// motion 3 gives none.
		assertEquals(new android.graphics.Rect(10, 39, 110, 96), cat.getRect(1, 10, 20));
		assertNull(cat.getRect(3, 0, 0));
	}

	@Test
	public void musicPlaysAtTheMusicVolumeTimesItsLevelAndStopsWhileAway() throws Exception {
		SoundPlayer sound = scene.soundPlayer;
		MediaPlayer music = (MediaPlayer) GameHost.get(sound, "music");
		assertEquals("bgm_main", sound.currentName);
		assertTrue(music.isPlaying());
		assertEquals("the default volume, 7 of 10", 0.7f, Shadows.shadowOf(music).getLeftVolume(), 0.001f);
		sound.setBgmVolume(40);
		sound.setVolume(50, 0);
		// A music volume of 40 of 100 times a level of 50 of 100 gives 0.4 × 0.5 = 0.2.
		assertEquals(0.2f, Shadows.shadowOf(music).getLeftVolume(), 0.001f);
		sound.pause();
		// Asking for the track that is already loaded keeps the same player running, and only the
		// music volume, 0.4, remains on it.
		scene.playBgm("bgm_main");
		assertTrue("the same track goes on", music.isPlaying());
		assertEquals(0.4f, Shadows.shadowOf(music).getLeftVolume(), 0.001f);
		// Pausing the activity stops the music, and resuming starts it again.
		host.controller.pause();
		assertFalse(music.isPlaying());
		host.controller.resume();
		assertTrue(music.isPlaying());
		// A new track gets a new player, and that player keeps the music volume.
		scene.playBgm("bgm_org");
		MediaPlayer other = (MediaPlayer) GameHost.get(sound, "music");
		assertNotSame(music, other);
		assertEquals(0.4f, Shadows.shadowOf(other).getLeftVolume(), 0.001f);

		sound.setSeVolume(30);
		sound.playSe(2);
		ShadowSoundPool pool = Shadows.shadowOf((SoundPool) GameHost.get(sound, "pool"));
		@SuppressWarnings("unchecked")
		List<ShadowSoundPool.Playback> played = (List<ShadowSoundPool.Playback>) GameHost.get(pool, "playedSounds");
		// The last sound played took the sound-effect volume, 30 of 100.
		assertEquals(0.3f, played.get(played.size() - 1).leftVolume, 0.001f);
	}

	@Test
	public void aFrameUpdatesDrawsCapturesThenEndsAndAPausedViewPlaysNone() {
		final List<String> calls = new ArrayList<String>();
		StubGL gl = new StubGL() {
			@Override
			public void glClear(int mask) {
				calls.add("clear");
			}

			@Override
			public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
				calls.add("read " + x + "," + y + " " + width + "x" + height + " in frame " + scene.frameCount);
				// each row of GL (bottom-up) grey by its number
				ByteBuffer rgba = (ByteBuffer) pixels;
				for (int i = 0; i < width * height; i++) {
					// i / width is the GL row, so GL row r is grey 4r: row 0 is black and row 31
					// is grey 124.
					byte grey = (byte) (i / width * 4);
					rgba.put(i * 4, grey).put(i * 4 + 1, grey).put(i * 4 + 2, grey).put(i * 4 + 3, (byte) 255);
				}
			}
		};
		scene.onSurfaceCreated(gl, null);
		scene.onSurfaceChanged(gl, 640, 960);
		int frame = scene.frameCount;
		// GL counts rows from the bottom, so a rect 32 high at y 200 on a surface 960 high is read
		// from y 960 − 200 − 32 = 728.
		scene.graphics.requestCaptureRect(scene, 100, 200, 64, 32);
		scene.onDrawFrame(gl);
		scene.onDrawFrame(gl);
		// The read happens once, in the first frame, between that frame's clear and the next
		// frame's clear.
		assertEquals("[clear, read 100,728 64x32 in frame " + frame + ", clear]", calls.toString());
		assertEquals(frame + 2, scene.frameCount);
		Bitmap photo = scene.capturedBitmaps[0];
		assertEquals(64, photo.getWidth());
		assertEquals(32, photo.getHeight());
		// The bitmap is flipped: its top row is GL row 31 (grey 124) and its bottom row is GL row
		// 0.
		assertEquals("top row first", 31 * 4, Color.red(photo.getPixel(5, 0)));
		assertEquals(0, Color.red(photo.getPixel(5, 31)));

		scene.graphics.requestCapture(scene, 2);
		scene.onDrawFrame(gl);
		// requestCapture with slot 2 takes the whole surface, 960 high.
		assertEquals(960, scene.capturedBitmaps[2].getHeight());
		host.controller.pause();
		scene.onDrawFrame(gl);
		// The frame drawn while paused adds nothing to frameCount.
		assertEquals(frame + 3, scene.frameCount);
	}

	/** One frame of input: the events given as (action, x, y) reach the view, then the frame takes them in. */
	private int frame(SpriteManager d, int... events) {
		// Events come in (action, x, y) triples, and all of them are dispatched before the single
		// updateFrame.
		for (int i = 0; i < events.length; i += 3) {
			long now = SystemClock.uptimeMillis();
			scene.dispatchTouchEvent(MotionEvent.obtain(now, now, events[i], events[i + 1], events[i + 2], 0));
		}
		in.updateFrame();
		// pollPressed gives -1 when no slot sends on this frame.
		return d.pollPressed();
	}

	/** A finger down and up in two frames; nothing may be sent on the press. */
	private int tap(SpriteManager d, int x, int y) {
		assertEquals(-1, frame(d, MotionEvent.ACTION_DOWN, x, y));
		return frame(d, MotionEvent.ACTION_UP, x, y);
	}

	private static String shown(Sprite sprite, SpriteRenderer g, List<String> drawn) {
		drawn.clear();
		// Draws at 300,400 with the recording renderer after clearing the earlier record, so the
		// result holds only this draw's glyph calls.
		sprite.draw(g, 300, 400, 100, 0);
		return drawn.toString();
	}
}
