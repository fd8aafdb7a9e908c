/*
 * Touch-driven scrolling for a rectangular view. Each update reads the host's current pointer,
 * starts a content or bar drag on touch-down, moves the scroll position while the finger stays
 * down and lets it coast after release. Every change ends with clamp, which keeps scrollX and
 * scrollY in range, and updateBar, which recomputes the thumb for drawing.
 */
package jp.co.cymevan.ui;

import jp.co.cymevan.engine.GlHost;

/**
 * Scrolled view onto content larger than the view. A drag inside the view moves the content with
 * the finger, a drag on the scroll bar's area moves it along the bar, and after release it keeps
 * sliding and slows down by the friction given to the constructor. The scroll position is scrollX
 * (horizontal) and scrollY (vertical); the bar fields are the geometry AlbumCursor.drawScrollBar
 * draws.
 */
public class ListWindow {
	// finger movement, in pixels, before a touch moves the content
	private static final int DRAG_SLOP = 10;

	/** Horizontal scroll position, 0 to content width minus view width. */
	public float scrollX;
	/** Vertical scroll position, 0 to content height minus view height. */
	public float scrollY;
	/** Scroll bar track: left edge, top and height. */
	public int barX, barY, barHeight;
	/** Scroll bar thumb: offset from the top of the track and length. */
	public int thumbPosition, thumbSize;

	private GlHost host;
	private int viewX, viewY, viewWidth, viewHeight;
	private int contentWidth, contentHeight;
	private int barWidth;
	/**
	 * Multiplied into the velocity on each update without a touch. With 0.9, a speed of 10 becomes
	 * 9, then 8.1, and so on.
	 */
	private float friction;
	private float velocityX, velocityY;
	/**
	 * moved becomes true once the finger passes DRAG_SLOP and stays true until the next
	 * touch-down, so small jitters before that do not scroll.
	 */
	private boolean dragging, barDragging, moved;
	private int startX, startY, lastX, lastY;

	public ListWindow(GlHost host, int viewX, int viewY, int viewWidth, int viewHeight,
			int contentWidth, int contentHeight, float friction) {
		this.host = host;
		this.friction = friction;
		setContent(viewX, viewY, viewWidth, viewHeight, contentWidth, contentHeight);
	}

	/** Sets the view and the content size again, keeping the scroll position where it fits. */
	public void setContent(int viewX, int viewY, int viewWidth, int viewHeight,
			int contentWidth, int contentHeight) {
		this.viewX = viewX;
		this.viewY = viewY;
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.contentWidth = contentWidth;
		this.contentHeight = contentHeight;
		clamp();
		updateBar();
	}

	/** Area of the scroll bar, which also takes drags. */
	public void setBarRect(int x, int y, int width, int height) {
		this.barX = x;
		this.barY = y;
		this.barWidth = width;
		this.barHeight = height;
		updateBar();
	}

	/** Reads the touch, moves the content and updates the bar. */
	public void update() {
		int tx = host.x[host.pointer];
		int ty = host.y[host.pointer];
		if (host.isTouchDown()) {
			// The view is tested first, so a touch inside both the view and the bar counts as a
			// content drag.
			dragging = inside(tx, ty, viewX, viewY, viewWidth, viewHeight);
			barDragging = !dragging && inside(tx, ty, barX, barY, barWidth, barHeight);
			moved = false;
			startX = lastX = tx;
			startY = lastY = ty;
			// Velocity is cleared only when the touch lands on a draggable area; a touch elsewhere
			// lets the coast go on.
			if (dragging || barDragging) {
				velocityX = 0;
				velocityY = 0;
			}
		}
		if (host.isTouching() && (dragging || barDragging)) {
			// The test is against the touch-down point in either axis. For example, 11 px sideways
			// counts as movement.
			if (Math.abs(tx - startX) > DRAG_SLOP || Math.abs(ty - startY) > DRAG_SLOP) {
				moved = true;
			}
			if (moved) {
				if (barDragging) {
					// the thumb follows the finger, so the content moves by the bar's ratio
					int track = barHeight - thumbSize;
					if (track > 0) {
						// For content 1000, view 200 and bar 400, the thumb is 80 and the track
						// 320, so a 32 px finger move scrolls 32 * 800 / 320 = 80.
						scrollY += (float) (ty - lastY) * (contentHeight - viewHeight) / track;
					}
				} else {
					// The delta is reversed, so moving the finger up scrolls down. The last delta
					// is kept as the coasting speed; a bar drag never sets velocity, so it does
					// not coast.
					velocityX = lastX - tx;
					velocityY = lastY - ty;
					scrollX += velocityX;
					scrollY += velocityY;
				}
			}
			lastX = tx;
			lastY = ty;
		} else {
			// This branch runs on release and on every idle update; the move is applied before the
			// friction damps it.
			dragging = false;
			barDragging = false;
			scrollX += velocityX;
			scrollY += velocityY;
			velocityX *= friction;
			velocityY *= friction;
			// Speeds under half a pixel per update stop dead instead of shrinking forever.
			if (Math.abs(velocityX) < 0.5f) {
				velocityX = 0;
			}
			if (Math.abs(velocityY) < 0.5f) {
				velocityY = 0;
			}
		}
		// clamp also zeroes the velocity on an axis that hits an edge, which ends the coast there.
		clamp();
		updateBar();
	}

	private void clamp() {
		// When the content is smaller than the view, the maximum is 0 and the content stays at the
		// origin.
		float maxX = Math.max(contentWidth - viewWidth, 0);
		float maxY = Math.max(contentHeight - viewHeight, 0);
		if (scrollX < 0 || scrollX > maxX) {
			scrollX = scrollX < 0 ? 0 : maxX;
			velocityX = 0;
		}
		if (scrollY < 0 || scrollY > maxY) {
			scrollY = scrollY < 0 ? 0 : maxY;
			velocityY = 0;
		}
	}

	private void updateBar() {
		// When the content fits, the thumb fills the track. The contentHeight <= 0 check also
		// keeps the division below from dividing by zero.
		if (contentHeight <= viewHeight || contentHeight <= 0) {
			thumbSize = barHeight;
			thumbPosition = 0;
			return;
		}
		// Integer division: a bar of 400 with view 200 and content 1000 gives a thumb of 80.
		thumbSize = barHeight * viewHeight / contentHeight;
		// With those sizes, scrollY 400 gives (400 - 80) * 400 / 800 = 160 from the top of the
		// track.
		thumbPosition = (int) ((barHeight - thumbSize) * scrollY / (contentHeight - viewHeight));
	}

	private static boolean inside(int px, int py, int x, int y, int width, int height) {
		// Right and bottom edges are excluded, so a rectangle of width 0 contains no point.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
