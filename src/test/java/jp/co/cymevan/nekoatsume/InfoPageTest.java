/*
 * Reaches the coin store through a full first run in Chinese, opens the legal information page,
 * and checks that both back and the page's close bar return the screen to the game view. content
 * reads which view sits in the activity's content frame, which tells the page and the game apart.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The info web page (the coin store's legal information, language 0) is checked with its
 * server, shown in place of the game, and closed by back or by its close bar; the back that closes
 * it does not also act in the game.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoPageTest {

	@Test
	public void theInfoPageOpensAndBackClosesIt() throws Exception {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		GameHost host = coinStore(new GameHost(new PrintStream(shown, true, "UTF-8")).launch().frames(250));
		assertEquals(101, host.field("state"));

		GameScreen page = host.activity.infoPage;
		open(host, page);
		// The page replaces the game view as the content's first child.
		assertSame(page.webContainer, content(host));
		assertEquals("http://www.studio.example/info/tokushou.html", Shadows.shadowOf(page.webView).getLastLoadedUrl());
		// The page's load goes through the game's servers, which report it as a request line.
		assertTrue(shown.toString("UTF-8"), shown.toString("UTF-8").contains("request: GET www.studio.example/info/tokushou.html"));

		host.back().frames(10);
		assertFalse(page.showing);
		assertSame(host.scene, content(host));
		// The page took the back, so the game stays in state 101 instead of leaving the store.
		assertEquals("the coin store stays open", 101, host.field("state"));

		open(host, page);
		// The first child of the web container is the close bar.
		page.webContainer.getChildAt(0).performClick();
		host.frames(10);
		assertFalse(page.showing);
		assertSame(host.scene, content(host));
	}

	/** From the language choice: a first run in Chinese, the one language the legal page is offered in, to the coin store. */
	static GameHost coinStore(GameHost host) {
		host.press(56, 0).frames(10).press(12, 0).frames(200);
		// As LifecycleTest checks, away(60) here returns through loading to the yard, and the two
		// taps follow it there as they do in that test.
		LifecycleTest.playTutorial(host).away(60).frames(300).tap(320, 500).frames(30).tap(320, 500).frames(30);
		return host.press(0, -1).frames(30).press(3, -1).frames(60).press(22, -1).frames(120);
	}

	/** Taps the legal information button and plays frames until the page is on screen. */
	static void open(GameHost host, GameScreen page) throws InterruptedException {
		// The page loads on other threads, so until plays frames while waiting; the assertTrue
		// fails if 500 frames pass without the page showing.
		host.press(25, -1).until(() -> page.showing).frames(10);
		assertTrue(page.showing);
	}

	private static View content(GameHost host) {
		return ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0);
	}
}
