package jp.co.cymevan.nekoatsume;

import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import jp.co.cymevan.framework.SpriteManager;

@RunWith(RobolectricTestRunner.class)
public class Dbg {
	static Object get(Object o, String f) throws Exception { Field x = SpriteManager.class.getDeclaredField(f); x.setAccessible(true); return x.get(o); }
	static String buttons(GameHost h) throws Exception {
		SpriteDrawer d = h.scene.spriteDrawer; StringBuilder b = new StringBuilder("  buttons:");
		boolean[] act = (boolean[]) get(d, "active"); int[] lay = (int[]) get(d, "layers"); int[] tags = (int[]) get(d, "tags");
		for (int i = 0; i < 32; i++) if (act[i]) b.append(" [" + i + " L" + lay[i] + " " + (d.enabled[i] ? "" : "off ") + d.posX[i] + "," + d.posY[i] + " " + d.widths[i] + "x" + d.heights[i] + " a" + d.kinds[i] + " t" + tags[i] + "]");
		return b.toString();
	}
	@Test
	public void run() throws Exception {
		GameHost host = new GameHost(System.out).launch().frames(250);
		String last = "";
		for (String step : System.getProperty("play", "").trim().split("\\s+")) {
			String[] part = step.split("[:,]");
			switch (part[0]) {
			case "frames": host.frames(Integer.parseInt(part[1])); break;
			case "tap": host.tap(Integer.parseInt(part[1]), Integer.parseInt(part[2])).frames(25); break;
			case "back": host.back().frames(25); break;
			case "away": host.away(Integer.parseInt(part[1])).frames(25); break;
			case "restart": host.finish(); host.launch().frames(250); break;
			case "b": System.out.println(buttons(host)); break;
			case "f": for (int i = 1; i < part.length; i++) System.out.println("  " + part[i] + "=" + host.field(part[i])); break;
			}
		}
		System.out.println(buttons(host));
		System.out.println("  phase=" + host.field("phase") + " state=" + host.field("state"));
	}
}
