/*
 * Animates one screen tint per index: setTarget picks a goal and a per-frame step, update moves
 * each value toward its goal by that step, and draw turns the value into a full-screen fill.
 * Positive values draw black and negative values draw white, with the absolute value used as
 * alpha.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.graphics.GameCanvas;
import jp.co.cymevan.engine.SpriteRenderer;

public class GaugeBar {
	private GameCanvas canvas;
	private SpriteRenderer g;
	private int[] target;
	private int[] current;
	private int[] step;
	private int size;

	public GaugeBar(GameCanvas gameCanvas, int count) {
		this.canvas = gameCanvas;
		this.g = gameCanvas.getGraphics();
		this.target = new int[count];
		this.current = new int[count];
		this.step = new int[count];
		this.size = count;
	}

	/**
	 * A speed of 0 snaps the value to its target at once, because update would otherwise never
	 * move it.
	 */
	public void setTarget(int index, int value, int speed) {
		this.target[index] = value;
		this.step[index] = speed;
		if (speed == 0)
			this.current[index] = this.target[index];
	}

	public void update() {
		for (int i = 0; i < this.size; i++) {
			// The step is clamped so the value never passes its target: current 0, target 100,
			// step 30 gives 30, 60, 90, then 100.
			if (this.target[i] > this.current[i]) {
				this.current[i] += this.step[i];
				if (this.target[i] < this.current[i])
					this.current[i] = this.target[i];
			}
			if (this.target[i] < this.current[i]) {
				this.current[i] -= this.step[i];
				if (this.target[i] > this.current[i])
					this.current[i] = this.target[i];
			}
		}
	}

	public void draw(int index) {
		if (this.current[index] > 0) {
			this.g.setArgb(0, 0, 0, this.current[index]);
			this.g.fillScreen();
			// Alpha is reset to 255 so later drawing is not tinted.
			this.g.setAlpha(255);
		} else if (this.current[index] < 0) {
			this.g.setArgb(255, 255, 255, -this.current[index]);
			this.g.fillScreen();
			this.g.setAlpha(255);
		}
	}
}
