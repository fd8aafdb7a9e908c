/*
 * Replays a list of steps from the "play" system property against one game, printing to
 * System.out. Each step is split on ':' and ',' so "tap:320,500" gives the name and two numbers;
 * unknown names are skipped.
 */
package jp.co.cymevan.nekoatsume;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the game under Robolectric as the README says, playing the steps given in the system
 * property "play", separated by spaces: frames:N, tap:X,Y (on the 640x960 screen), back, away:MINUTES
 * (the app is left and come back to), restart (the game is closed and started again). Each tap, back and
 * away is followed by 25 frames.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {

	@Test
	public void play() throws Exception {
		GameHost host = new GameHost(System.out).launch().frames(250);
		// An unset or blank property trims to "", which splits to one empty step that falls to
		// default.
		for (String step : System.getProperty("play", "").trim().split("\\s+")) {
			String[] part = step.split("[:,]");
			switch (part[0]) {
			case "frames":
				host.frames(Integer.parseInt(part[1]));
				break;
			case "tap":
				host.tap(Integer.parseInt(part[1]), Integer.parseInt(part[2])).frames(25);
				break;
			case "back":
				host.back().frames(25);
				break;
			case "away":
				host.away(Integer.parseInt(part[1])).frames(25);
				break;
			case "restart":
				host.finish();
				host.launch().frames(250);
				break;
			default:
				break;
			}
		}
		host.finish();
	}
}
