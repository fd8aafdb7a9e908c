/*
 * Drives the game through GameHost from a prepared yard into screens reached from the main menu,
 * and checks the results in three places: the text the host prints into `shown`, the scene's
 * systemData counters, and fields read by name through host.field. Each test builds its own host
 * with yard(), moves with press or tap followed by frames, and waits with waitFor or host.until
 * wherever a server reply or a load arrives on another thread. menuWith reopens the menu until the
 * wanted button shows up, because the buttons the cats bring vary between openings.
 * GameServers.surveys exposes what the feedback form delivered.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageInfo;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import stub.server.GameServers;

/**
 * Reached from the main menu: the support screen (passwords, daily password stamps,
 * feedback form, web site), the daily panel, flyers and campaign banners with their ads, and the
 * video ad. The game's servers answer from stub.server.GameServers; their replies come back on
 * real threads, so waits play frames at a frame's pace.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuServicesTest {

	/**
	 * Everything the host prints during one test; text() decodes it whole, so assertions can match
	 * output from any earlier screen of the same test.
	 */
	private final ByteArrayOutputStream shown = new ByteArrayOutputStream();

	/** A password pays once, the feedback form reaches the server, the web site opens. */
	@Test
	public void supportScreenSendsPasswordsAndFeedback() throws Exception {
		GameHost host = yard(1);
		// Menu, its second panel, then button 37; the 60 frames let the screen finish entering, so
		// phase already reads 14.
		host.press(0, -1).press(47, -1).press(37, -1).frames(60);
		assertEquals(14, host.field("phase"));

		sendPassword(host, "meow");
		waitFor(host, "state", 211);
		assertTrue(text(), text().contains("message: The @cc1111ff@password@cb@ has been / accepted!"));
		// Fish rise from 300 to 350, so this password pays 50 fish.
		assertEquals(350, host.scene.systemData[5]);
		host.tap(320, 620).frames(30);
		// The first tap leaves the message for state 300, and the second is needed before the
		// dialog can be opened again.
		assertEquals(300, host.field("state"));
		host.tap(320, 620).frames(30);
		sendPassword(host, "meow");
		waitFor(host, "state", 211);
		assertTrue(text(), text().contains("message: This @cc1111ff@password@cb@ has already / been used."));
		// Still 350: the same password pays only once.
		assertEquals(350, host.scene.systemData[5]);
		host.tap(320, 620).frames(30);

		host.press(39, -1).frames(10);
		// Button 39 starts the feedback form for a result with request code 2; the test then
		// builds that activity itself from the captured intent.
		ShadowActivity.IntentForResult form = Shadows.shadowOf(host.activity).getNextStartedActivityForResult();
		assertEquals(2, form.requestCode);
		InputEditText input = Robolectric.buildActivity(InputEditText.class, form.intent).setup().get();
		// Content view, its first child, then that child's first child holds the form: children 1
		// and 3 are the name and message fields and child 5 sends, so these indexes must follow
		// any change to the layout's order.
		ViewGroup linear = (ViewGroup) ((ViewGroup) ((ViewGroup) input.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		((EditText) linear.getChildAt(1)).setText("Tom");
		((EditText) linear.getChildAt(3)).setText("More cats & toys!");
		linear.getChildAt(5).performClick();
		ShadowActivity result = Shadows.shadowOf(input);
		// Passes the form's result code and intent back to the game activity as if the form had
		// closed.
		Shadows.shadowOf(host.activity).receiveResult(form.intent, result.getResultCode(), result.getResultIntent());
		waitFor(host, "state", 211);
		assertTrue(text(), text().contains("message: Transmission complete. / Thank you very much!"));
		List<Map<String, String>> surveys = GameServers.surveys();
		// Only the newest survey is read, so entries already in the list do not affect the check.
		assertEquals("Tom", surveys.get(surveys.size() - 1).get("name"));
		// The server receives spaces as underscores and '&' and '!' as their full-width forms, so
		// "More cats & toys!" arrives as "More_cats_＆_toys！".
		assertEquals("More_cats_\uff06_toys\uff01", surveys.get(surveys.size() - 1).get("mes"));
		host.tap(320, 620).frames(30);

		// Button 45 asks before leaving; (12, 0) answers yes, and the printed VIEW intent shows
		// the page was opened.
		host.press(45, -1).frames(5).press(12, 0).frames(5);
		assertTrue(text(), text().contains("intent: Intent { act=android.intent.action.VIEW dat=http://www.game.example/"));
		host.finish();
	}

	/** A password sent without a connection fails, and the screen comes back without the last reward. */
	@Test
	public void passwordWithoutConnectionReturnsToTheScreen() throws Exception {
		GameHost host = yard(1);
		host.press(0, -1).press(47, -1).press(37, -1).frames(60);
		sendPassword(host, "goldfish");
		waitFor(host, "state", 211);
		host.tap(320, 620).frames(30).tap(320, 620).frames(30);
		// Gold fish go from 10 to 15, so this password pays 5; the two taps dismiss its messages.
		assertEquals(15, host.scene.systemData[6]);

		// With no active network the connectivity check fails before any request, so the message
		// appears within 5 frames without waiting on a server thread.
		Shadows.shadowOf(host.activity.connectivityManager).setActiveNetworkInfo((NetworkInfo) null);
		sendPassword(host, "goldfish");
		host.frames(5);
		assertTrue(text(), text().contains("message: Failed to connect. / This device is not connected to / the internet."));
		host.tap(320, 620).frames(30);
		// After dismissing, state 2 shows the screen is back and the failed send added nothing.
		assertEquals(2, host.field("state"));
		host.finish();
	}

	/** The daily panel and the daily stamp: the panel shows today's password, which the support screen then takes. */
	@Test
	public void dailyPanelGivesTodaysPasswordForAStamp() throws Exception {
		GameHost host = yard(1);
		PackageInfo twitter = new PackageInfo();
		twitter.packageName = "com.twitter.android";
		// With this package installed, the share button's intent uses the app's own URI scheme, as
		// asserted below.
		Shadows.shadowOf(host.activity.getPackageManager()).installPackage(twitter);
		host.press(0, -1).press(26, -1);
		CampaignLoader icons = (CampaignLoader) host.field("itemList");
		// The three icon textures and the password text load on other threads; waiting for texture
		// 2 and a non-empty word covers both.
		host.until(() -> icons.getTexture(2) != null && !"".equals(host.field("aikotobaText")));
		String word = (String) host.field("aikotobaText");
		assertFalse(word.isEmpty());
		for (int i = 0; i < 3; i++) {
			assertNotNull(icons.getTexture(i));
		}
		// Each of these three buttons prints a VIEW intent, one per destination checked below.
		host.press(27, -1).press(28, -1).press(29, 1);
		assertTrue(text(), text().contains("intent: Intent { act=android.intent.action.VIEW dat=http://publisher.example/"));
		assertTrue(text(), text().contains("intent: Intent { act=android.intent.action.VIEW dat=twitter://post/"));
		assertTrue(text(), text().contains("intent: Intent { act=android.intent.action.VIEW dat=http://apps.example/"));

		// The button answers once the password's message has run in (15 frames).
		host.frames(15).press(41, -1).frames(60);
		assertEquals(14, host.field("phase"));
		sendPassword(host, word);
		waitFor(host, "state", 211);
		assertTrue(text(), text().contains("message: The @cc1111ff@daily password@cb@ has / been accepted!"));
		// systemData[18] becomes 1 for the daily stamp, and fish grow past the 300 set by yard().
		assertEquals(1, host.scene.systemData[18]);
		assertTrue(host.scene.systemData[5] > 300);
		host.tap(320, 620).frames(30).tap(320, 620).frames(60);
		// After both messages and 60 frames, state 402 shows the stamp screen with the accepted
		// word as its first comment.
		assertEquals(402, host.field("state"));
		assertEquals(word, ((String[]) host.field("comments"))[0]);
		host.finish();
	}

	/** A cat's brochure shows the campaign banner, whose tap opens the campaign page. */
	@Test
	public void brochureShowsTheCampaignBanner() throws Exception {
		GameHost host = yard(1);
		// Any brochure will do here (-1); only action 43 must be offered.
		menuWith(host, 43, -1);
		host.press(43, -1).frames(5);
		assertTrue(text(), text().contains("yes/no: Read the Brochure (Ad) that"));
		host.press(12, 0);
		// campaignRunning turns true once the banner has loaded, which happens off the main
		// thread.
		waitFor(host, "campaignRunning", true);
		assertEquals(640, host.field("adWidth"));
		// A tap at the banner's middle opens the campaign page and stops the campaign.
		host.tap(320, 480).frames(5);
		assertTrue(text(), text().contains("intent: Intent { act=android.intent.action.VIEW dat=http://www.flyers.example/"));
		assertEquals(false, host.field("campaignRunning"));
		host.finish();
	}

	/** A flyer opens its page, or, when its campaign image is missing, the full-screen ad. */
	@Test
	public void flyersOpenTheirPageOrTheFullScreenAd() throws Exception {
		GameHost host = yard(0);
		menuWith(host, 43, 0);
		host.press(43, -1).frames(5).press(12, 0);
		GameScreen page = host.activity.brochurePage;
		// Brochure 0 opens in the in-app page, whose showing flag is set asynchronously.
		host.until(() -> page.showing);
		assertTrue(page.showing);
		assertEquals("http://www.flyers.example/app/ex_cat/flyer_0.html", page.url);
		host.back().frames(20);
		assertFalse(page.showing);
		// Closing the page with back returns the sprite drawer to layer 5.
		assertEquals(5, host.scene.spriteDrawer.getLayer());

		// Button 1 closes the menu so menuWith can look for brochure 3.
		host.press(1, -1).frames(5);
		menuWith(host, 43, 3);
		host.press(43, -1).frames(5).press(12, 0);
		// Brochure 3 falls to the full-screen ad, which announces itself only in the log under
		// this tag.
		host.until(() -> !ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").get(0).msg.startsWith("interstitial shown and closed"));
		host.finish();
	}

	/** The video ad offered by a cat plays through the video-ad SDK to its end. */
	@Test
	public void videoAdPlaysToItsEnd() throws Exception {
		GameHost host = yard(1);
		menuWith(host, 65, -1);
		host.press(65, -1).frames(5);
		// When the cat runs off, the offer is declined with (12, 1), the menu closed, and another
		// cat with action 65 sought.
		while (Boolean.TRUE.equals(host.field("catEscaped"))) {
			host.press(12, 1).frames(5).press(1, -1).frames(5);
			menuWith(host, 65, -1);
			host.press(65, -1).frames(5);
		}
		assertTrue(text(), text().contains("on the video advertisement!"));
		host.press(12, 0);
		boolean started = false;
		// At most 100 frames: first until dialogDone has been seen once, then until dialogReady is
		// no longer true.
		for (int i = 0; i < 100 && (!started || Boolean.TRUE.equals(host.field("dialogReady"))); i++) {
			started |= Boolean.TRUE.equals(host.field("dialogDone"));
			host.frames(1);
		}
		assertTrue(started);
		assertEquals(false, host.field("dimmed"));
		assertFalse(host.activity.adFinished);
		assertFalse(text(), text().contains("Failed to watch video."));
		host.finish();
	}

	/** A new game in language 0 or 1, on the yard as the tutorial leaves it: flag 10, 300 fish and 10 gold fish. */
	private GameHost yard(int language) throws Exception {
		// The host prints into the test's buffer, so text() sees this game's output.
		GameHost host = new GameHost(new PrintStream(shown, true, "UTF-8"));
		// 250 frames to start, button 56 chooses the language, (12, 0) confirms, and 200 frames
		// let the yard settle.
		host.launch().frames(250).press(56, language).frames(10).press(12, 0).frames(200);
		host.scene.setFlag(10);
		ReflectionHelpers.setField(host.scene, "advice", 0);
		host.scene.systemData[5] = 300;
		host.scene.systemData[6] = 10;
		return host.frames(5);
	}

	/** Opens the main menu until a cat brings the button of that action (and that brochure, if not -1). */
	private static void menuWith(GameHost host, int action, int brochure) {
		// Up to 200 openings; each checks the printed button list and, when a brochure is asked
		// for, brochureIndex, and otherwise closes the menu with button 1 and retries.
		for (int i = 0; i < 200; i++) {
			host.press(0, -1).frames(5);
			// Spaces around the number keep action 43 from matching 143 or 430.
			if (host.buttons().contains(" action " + action + " ")
					&& (brochure < 0 || Integer.valueOf(brochure).equals(host.field("brochureIndex")))) {
				return;
			}
			host.press(1, -1).frames(5);
		}
		throw new AssertionError("no button for action " + action);
	}

	/** Types the password into the game's dialog and sends it. */
	private static void sendPassword(GameHost host, String word) {
		// Button 38 opens the password dialog; 10 frames let it appear before its field is filled.
		host.press(38, -1).frames(10);
		host.scene.pendingRequest.nameField.setText(word);
		host.activity.positiveButton.performClick();
	}

	/** Plays frames at a frame's pace until the field has the value. */
	private static void waitFor(GameHost host, String field, Object value) throws InterruptedException {
		host.until(() -> value.equals(host.field(field)));
		// Repeats the check with the field's name as the message, so a mismatch reports which
		// field and its last value.
		assertEquals(field, value, host.field(field));
	}

	private String text() throws Exception {
		return shown.toString("UTF-8");
	}
}
