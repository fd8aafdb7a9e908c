/*
 * Launches the game through GameHost, runs frames and checks the activity's content view: the
 * game's scene comes first, then the banner container, which is visible and holds the ad view. The
 * same checks run again after a short absence and after opening the coin store's info page and
 * going back.
 */
package jp.co.cymevan.nekoatsume;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The banner ad is laid over the game, loaded and shown, and stays shown across leaving and coming back and
 * once an info page has closed.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {

	@Test
	public void theBannerIsShownOverTheGameAndAgainOnceAnInfoPageHasClosed() throws Exception {
		GameHost host = new GameHost(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8")).launch().frames(10);
		ViewGroup banner = host.activity.bannerContainer;
		ViewGroup content = host.activity.findViewById(android.R.id.content);
		// The banner is the second child, so it is drawn over the scene.
		assertSame(host.scene, content.getChildAt(0));
		assertSame(banner, content.getChildAt(1));
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The ad view's content description carries the ad unit string it was set up with.
		assertEquals("banner ad YOUR_BANNER_AD_UNIT_ID", banner.getChildAt(0).getContentDescription());

		host.away(5);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("banner ad YOUR_BANNER_AD_UNIT_ID", banner.getChildAt(0).getContentDescription());

		InfoPageTest.open(InfoPageTest.coinStore(host.frames(250)), host.activity.infoPage);
		// Back closes the info page, and the views must keep the same order afterwards.
		host.back().frames(10);
		assertSame(host.scene, content.getChildAt(0));
		assertSame(banner, content.getChildAt(1));
		assertEquals(View.VISIBLE, banner.getVisibility());
	}
}
