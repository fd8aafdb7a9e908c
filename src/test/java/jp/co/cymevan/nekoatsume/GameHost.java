/*
 * Drives GActivity under Robolectric the way a device would, and prints one line for each thing
 * the player would notice. launch builds the activity and hands its GameScene a 640x960 surface.
 * Every action (tap, drag, press, back, away) then plays frames, and each frame draws once,
 * advances the clock and main looper by FRAME_MS and calls report. report reads the scene's fields
 * by reflection and compares them with what it printed last, printing only changes, so the output
 * reads as a log of events. finish sets scene to null, which stops frames until launch runs again.
 */
package jp.co.cymevan.nekoatsume;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import stub.gl.StubGL;
import stub.server.GameServers;

/**
 * Plays the host's part for the game under Robolectric, and nothing more: it starts GActivity as Android
 * does, plays the GL thread (one renderer frame per call, with the GL stand-in), delivers taps and the back
 * key, lets the clock and the main looper run, and prints what the game shows.
 */
public class GameHost {

	/**
	 * Each frame moves the looper's clock by 40 ms, so 25 frames make one second of game time.
	 */
	static final int FRAME_MS = 40;

	public ActivityController<GActivity> controller;
	public GActivity activity;
	public GameScene scene;
	private final StubGL gl = new StubGL();
	private final PrintStream out;

	/**
	 * Starts at -1 so that the first report prints the starting phase.
	 */
	private int phase = -1;
	/**
	 * The texts last printed. Null means the thing was hidden, so the same text shown again after
	 * being hidden is printed again.
	 */
	private String message, advice, prompt, buttons;
	private Dialog dialog;
	/**
	 * Maps a file name to its last modified time plus its length, so a change to a file makes
	 * report print it again.
	 */
	private final Map<String, Long> files = new HashMap<String, Long>();

	public GameHost(PrintStream out) throws java.io.IOException {
		this.out = out;
		// Started here, once per host, so every launch of this host finds the servers running.
		GameServers.start();
	}

	/** Starts the game as the launcher does and hands the game view its surface. */
	public GameHost launch() {
		// Only on the first launch. Later launches keep the clock where away and frames left it,
		// so time spent away carries over a restart.
		if (activity == null) {
			// The game reads the date from the clock that the looper runs: it starts at today.
			ShadowSystemClock.advanceBy(Duration.ofMillis(java.time.Instant.now().toEpochMilli() - System.currentTimeMillis()));
		}
		// Robolectric plays a media file only when told what it holds, as a device knows: a day of sound. (At the end
		// of a looping track Robolectric schedules the next end twice, so a short track floods the looper.)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(24 * 60 * 60 * 1000, 0));
		// Installed before the activity is built, so the game's inserts under MediaStore.AUTHORITY
		// reach DeviceMediaStore.
		Robolectric.setupContentProvider(DeviceMediaStore.class, android.provider.MediaStore.AUTHORITY);
		controller = Robolectric.buildActivity(GActivity.class).setup();
		activity = controller.get();
		scene = activity.gameView;
		// Created, then changed, in the order GLSurfaceView calls a renderer, before any
		// onDrawFrame.
		scene.onSurfaceCreated(gl, null);
		scene.onSurfaceChanged(gl, 640, 960);
		say("start", "GActivity");
		return this;
	}

	/** Plays n frames, each followed by a frame's time of the clock and the main looper. */
	public GameHost frames(int n) {
		for (int i = 0; i < n && scene != null; i++) {
			scene.onDrawFrame(gl);
			ShadowLooper.idleMainLooper(FRAME_MS, java.util.concurrent.TimeUnit.MILLISECONDS);
			// report runs after the looper, so it sees what the work posted during the frame
			// changed.
			report();
		}
		return this;
	}

	/**
	 * Plays frames at a frame's pace until the condition holds (at most 500): the servers and the loaders answer
	 * on threads of their own.
	 */
	public GameHost until(BooleanSupplier condition) throws InterruptedException {
		// Nothing fails when 500 frames pass without the condition holding; callers check it
		// afterwards, as InfoPageTest.open does.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			// The real sleep gives the server and loader threads time to answer, while the
			// looper's clock moves only by the frame.
			Thread.sleep(20);
			frames(1);
		}
		return this;
	}

	/** A finger down and up at (x, y) of the 640x960 screen, between two frames. */
	public GameHost tap(int x, int y) {
		// Both events share one down time, and the up is stamped one frame later to match the
		// frame played between them.
		long now = SystemClock.uptimeMillis();
		scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		frames(1);
		scene.dispatchTouchEvent(MotionEvent.obtain(now, now + FRAME_MS, MotionEvent.ACTION_UP, x, y, 0));
		say("tap", x + "," + y);
		return frames(1);
	}

	/** A finger put down at (x1, y1), moved to (x2, y2) over 8 frames and lifted; then the screen settles. */
	public GameHost drag(int x1, int y1, int x2, int y2) {
		long now = SystemClock.uptimeMillis();
		scene.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
		frames(1);
		for (int i = 1; i <= 8; i++) {
			// Each move goes i/8 of the way, multiplying before dividing. From 600,200 to 600,830
			// the fourth move is at y = 200 + 630*4/8 = 515, and the eighth lands exactly on the
			// end point.
			scene.dispatchTouchEvent(MotionEvent.obtain(now, now + i * FRAME_MS, MotionEvent.ACTION_MOVE,
				x1 + (x2 - x1) * i / 8, y1 + (y2 - y1) * i / 8, 0));
			frames(1);
		}
		scene.dispatchTouchEvent(MotionEvent.obtain(now, now + 9 * FRAME_MS, MotionEvent.ACTION_UP, x2, y2, 0));
		say("drag", x1 + "," + y1 + " to " + x2 + "," + y2);
		// Forty frames (1.6 s of game time) let the screen settle after the finger is lifted.
		return frames(40);
	}

	/**
	 * Taps the middle of the enabled button of the current layer that sends the action and tag (any tag if < 0),
	 * among those whose middle is on the screen.
	 */
	public GameHost press(int action, int tag) {
		SpriteDrawer d = scene.spriteDrawer;
		// The drawer's private arrays, read by reflection; all of them are indexed by the 32
		// slots.
		boolean[] active = (boolean[]) get(d, "active");
		int[] layers = (int[]) get(d, "layers");
		int[] tags = (int[]) get(d, "tags");
		for (int i = 0; i < 32; i++) {
			// Slots are tried in order and the first on-screen match wins, so when several buttons
			// match, the lowest slot is tapped.
			if (active[i] && d.enabled[i] && d.actions[i] == action && (tag < 0 || tags[i] == tag) && layers[i] == d.getLayer()) {
				int x = d.posX[i] + d.widths[i] / 2, y = d.posY[i] + d.heights[i] / 2;
				int[][] points = ((int[][][]) get(d, "points"))[i];
				if (points != null) {
					// A polygon button (drawItemFrame): its points' average, moved as the slot was.
					int sx = 0, sy = 0;
					for (int[] p : points) {
						sx += p[0];
						sy += p[1];
					}
					// Example: the points (0,0), (100,0), (100,50) and (0,50) average to (50,25);
					// a slot with baseX 10 that now sits at posX 30 is tapped at x = 70.
					x = sx / points.length + d.posX[i] - ((int[]) get(d, "baseX"))[i];
					y = sy / points.length + d.posY[i] - ((int[]) get(d, "baseY"))[i];
				}
				// A middle that lies off the 640x960 screen cannot be tapped, so the search goes
				// on to the next slot.
				if (x >= 0 && x < 640 && y >= 0 && y < 960) {
					return tap(x, y);
				}
			}
		}
		throw new IllegalStateException("no button for action " + action + ":" + buttons());
	}

	/** The buttons of the current layer, the ones that take taps: slot, rectangle, action and tag. */
	public String buttons() {
		SpriteDrawer d = scene.spriteDrawer;
		boolean[] active = (boolean[]) get(d, "active");
		int[] layers = (int[]) get(d, "layers");
		int[] tags = (int[]) get(d, "tags");
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 32; i++) {
			// Disabled buttons are listed too, marked "off", though press skips them.
			if (active[i] && layers[i] == d.getLayer()) {
				text.append(" [" + i + (d.enabled[i] ? " " : " off ") + d.posX[i] + "," + d.posY[i]
					+ " " + d.widths[i] + "x" + d.heights[i] + " action " + d.actions[i] + " tag " + tags[i] + "]");
			}
		}
		return text.toString();
	}

	/** A first run in English up to the yard: the language, then yes to "create data?". */
	public GameHost newGame() {
		// 250 frames (10 s) let loading reach the language choice. press throws if its button is
		// not yet on the current layer.
		launch().frames(250);
		press(56, 1).frames(10);
		return press(12, 0).frames(200);
	}

	/** The back key pressed and released. */
	public GameHost back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		say("back", "");
		return frames(1);
	}

	/** The player leaves the app for the given minutes, then comes back to it. */
	public GameHost away(int minutes) {
		// pause, then stop, as Android does when the app is left. The looper then runs through the
		// minutes away at once, firing anything the game posted for that time.
		controller.pause().stop();
		ShadowLooper.idleMainLooper(minutes, java.util.concurrent.TimeUnit.MINUTES);
		say("away", minutes + " min");
		controller.restart().start().resume();
		return frames(1);
	}

	/** Closes the game as Android does. */
	public void finish() {
		controller.pause().stop().destroy();
		say("closed", "");
		// frames now plays nothing until launch builds a new activity, and since activity stays
		// set, that launch keeps the clock.
		scene = null;
	}

	private void say(String what, String text) {
		out.println(what + ": " + text);
	}

	private void report() {
		int now = (Integer) field("phase");
		if (now != phase) {
			phase = now;
			say("phase", String.valueOf(now));
		}
		// A hidden message or prompt passes null, which clears the remembered text without
		// printing anything.
		message = changed(message, Boolean.TRUE.equals(field("systemMessageShown")) ? lines("messageLines") : null, "message");
		prompt = changed(prompt, Boolean.TRUE.equals(field("dialogOpen")) ? lines("yesNoLines") : null, "yes/no");
		int id = (Integer) field("advice");
		// An advice of 0 means none is shown; any other id picks its row of scriptTexts.
		advice = changed(advice, id == 0 ? null : "#" + id + " " + rowLines("scriptTexts", id), "advice");
		buttons = changed(buttons, buttons().trim(), "buttons");
		// Only a dialog that is newly showing is printed, found by comparing it with the last one
		// printed.
		Dialog latest = ShadowDialog.getLatestDialog();
		if (latest != null && latest != dialog && latest.isShowing()) {
			dialog = latest;
			say("dialog", latest.getClass().getSimpleName());
		}
		Intent intent;
		// Drains the activity's started intents, so each is printed once.
		while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null) {
			say("intent", intent.toString());
		}
		File[] list = activity.getFilesDir().listFiles();
		// listFiles gives null when the directory is missing, and that is treated as no files.
		for (File f : list == null ? new File[0] : list) {
			Long seen = files.get(f.getName());
			if (seen == null || seen != f.lastModified() + f.length()) {
				files.put(f.getName(), f.lastModified() + f.length());
				say("file", f.getName() + " (" + f.length() + " bytes)");
			}
		}
		// Both take calls empty their lists, so each picture and each request is printed once.
		for (String picture : DeviceMediaStore.takeAdded()) {
			say("gallery", picture);
		}
		for (String request : GameServers.takeRequests()) {
			say("request", request);
		}
	}

	private String changed(String before, String now, String what) {
		if (now != null && !now.equals(before)) {
			say(what, now);
		}
		return now;
	}

	private String lines(String name) {
		String[] lines = (String[]) field(name);
		StringBuilder text = new StringBuilder();
		for (String line : lines) {
			if (line != null && !line.isEmpty()) {
				// Null and empty lines are skipped, and the rest are joined by " / ".
				text.append(text.length() == 0 ? "" : " / ").append(line);
			}
		}
		return text.toString();
	}

	private String rowLines(String name, int row) {
		StringBuilder text = new StringBuilder();
		// The field is an array of rows; only the given row is joined, skipping null entries.
		for (Object line : (Object[]) ((Object[]) field(name))[row]) {
			if (line != null) {
				text.append(text.length() == 0 ? "" : " / ").append(line);
			}
		}
		return text.toString();
	}

	/** Reads one of the scene's fields as the player sees it drawn. */
	public Object field(String name) {
		return get(scene, name);
	}

	/** Reads a field of the owner, declared in its class or in one it extends. */
	public static Object get(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}
}
