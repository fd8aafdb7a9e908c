/*
 * Palette widget for the game scene: the constructor loads the scene's colors into it, load resets
 * lastIndex before the base load, and tickSlot drives the per-frame update.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.widget.PaletteBase;

public class ColorPalette extends PaletteBase {
	public int selectedIndex;

	private GameScene scene;

	public int lastIndex;

	private int busyFrames;

	ColorPalette(GameScene g) {
		super(g.graphics, g.soundPlayer, 3, 240, 482, 480 , 40);
		
		this.scene = g;

		this.offset = 0;
		this.fontSize = 24;

		this.selectedIndex = -1;
		
		// パレットへ色設定
		for (int i = 0; i < g.colorPalette.length; i++) {
			// OR-ing in 0xff000000 makes each entry fully opaque, e.g. 0x336699 becomes
			// 0xff336699.
			this.setColor(i, 0xff000000 | g.colorPalette[i]);
		}

		this.lastIndex = 0;
	}

	@Override
	public void load(String msg, String speaker) { 
		this.lastIndex = 0;
		
		super.load(msg, speaker);
	}

	public void tickSlot(int speed, GameScene gameView) {

		boolean check = true;

		// 読み込み中は7回に1回だけチェックする
		if (gameView.imageLoader.isFinished() == false) {
			if (gameView.imageLoader.isBusy() == true) {
				this.busyFrames++;
				if (this.busyFrames >= 7) {
					this.busyFrames = 0;

				} else {
					check = false;
				}

			} else {
				this.busyFrames = 0;
				check = false;
			}
		}

		this.update(speed, check);
	}
 
	@Override
	public boolean isActive(boolean b) {
		return super.isActive(b);
	}
}
