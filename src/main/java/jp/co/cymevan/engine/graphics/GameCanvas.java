/*
 * Lets drawing code reach the SpriteRenderer of whatever implements this.
 */
package jp.co.cymevan.engine.graphics;

import jp.co.cymevan.engine.SpriteRenderer;

/**
 * Something that draws through a SpriteRenderer; BaseScene is one.
 */
public interface GameCanvas {
    SpriteRenderer getGraphics();
}
