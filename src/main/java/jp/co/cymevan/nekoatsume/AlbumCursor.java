/*
 * Holds up to capacity items in parallel arrays and maps a float scroll position, pos, onto cell
 * positions, touch hits and the published dragOffset. The scene configures it with the setters,
 * and layout then works out the view size and the default clip. update moves pos from the finger
 * or lets it coast and snap. getSelectedItem reads the start-inside and moved flags that update
 * leaves behind to decide whether a lift was a tap. pitch, lastStop and clampPos keep pos on whole
 * pages in mode 1 and within the list's overflow in mode 0, and publish recomputes dragOffset
 * after every change to pos.
 */
package jp.co.cymevan.nekoatsume;

import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SpriteRenderer;

/**
 * Paged or scrolling set of items laid out in a grid of cells. Mode 0 is a list that scrolls
 * vertically by drag and reports the item tapped; mode 1 turns whole pages horizontally and snaps
 * to the nearest page, and the scene draws the pages itself from currentPage() and dragOffset.
 * Items carry a label and a small table of int values, and are drawn as cells through the scene's
 * graphics when the style is not 0.
 */
public class AlbumCursor {
	// finger movement, in pixels, before a touch counts as a drag and no longer as a tap
	private static final int TAP_SLOP = 10;
	// release speed, in pixels per frame, from which a page drag turns to the next page
	private static final float FLICK_SPEED = 6.0f;

	/**
	 * Supplies the graphics used by draw and drawScrollBar.
	 */
	private GameScene scene;
	/**
	 * labels, values and enabled are sized to capacity. Only the first count entries are used, and
	 * addItem shifts all three together.
	 */
	private String[] labels;
	private int[][] values;
	private boolean[] enabled;
	/**
	 * Number of ints per item; setItemData with a key at or beyond this throws an index exception.
	 */
	private int valueCount;
	private int count;

	/**
	 * Top-left of the first cell; cell positions are worked out from here.
	 */
	private int x, y;
	private int cellWidth, cellHeight;
	private int rows = 1, columns = 1;
	private int spacingX, spacingY;
	private int style;
	private int mode;
	private int rowHeight;
	private int clipX, clipY, clipWidth, clipHeight;
	/**
	 * Until setClip is called, layout makes the clip equal to the view.
	 */
	private boolean clipSet;
	private int frameX, frameY, frameWidth, frameHeight;
	private boolean frameSet;
	/**
	 * Set by layout and 0 before it, so in mode 1 pitch is only spacingX until layout runs.
	 */
	private int viewWidth, viewHeight;
	private boolean active = true;
	/**
	 * Item drawn highlighted, or -1 for none.
	 */
	private int selected = -1;

	// scroll position in pixels: horizontal in mode 1, vertical in mode 0
	private float pos;
	/**
	 * While true, update sets pos from the finger and skips coasting and snapping.
	 */
	private boolean dragging;
	/**
	 * Set once the finger goes past TAP_SLOP on either axis, and kept until the next touch down,
	 * so it rules out a tap for the whole touch.
	 */
	private boolean moved;
	private boolean touchStartedInside;
	/**
	 * pos at touch down; a drag sets pos relative to this so it does not drift frame by frame.
	 */
	private float dragStartPos;
	/**
	 * Where the touch began, and where it was last frame, which gives the speed on release.
	 */
	private int startX, startY, lastX, lastY;
	/**
	 * A page snap is in progress toward targetPage; snapCount counts its frames for snapFrames.
	 */
	private boolean snapping;
	private int targetPage;
	private int snapCount;

	/** Draws the outline of each cell. */
	public boolean showFrame = true;
	/** Draws a scroll bar right of a list whose items do not all fit. */
	public boolean showScrollBar;
	/** Lets a drag move the list or the pages. */
	public boolean scrollEnabled;
	/** Share of the speed kept from one frame to the next once the finger is off. */
	public float friction = 0.9f;
	/** Smallest step, in pixels per frame, with which pages snap into place. */
	public float snapSpeed = 32.0f;
	/** Frames after which a page snap ends on its page at once; 0 for no limit. */
	public int snapFrames;
	/** Factor between pixels and dragOffset. */
	public float scale = 1.0f;
	/** Speed in pixels per frame; positive moves toward later pages or rows. */
	public float velocity;
	/** Distance of the view from the current page or row, times scale. */
	public int dragOffset;

	/**
	 * capacity is the largest number of items; each item keeps dataRows * dataColumns values,
	 * addressed 0, 1, 2... by setItemData and getItemValue.
	 */
	public AlbumCursor(GameScene scene, int capacity, int dataRows, int dataColumns) {
		this.scene = scene;
		this.labels = new String[capacity];
		this.values = new int[capacity][];
		this.enabled = new boolean[capacity];
		// Example: 2 data rows and 3 data columns give keys 0 to 5.
		this.valueCount = dataRows * dataColumns;
	}

	public void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	/** Size of one cell; in mode 1 a 1x1 grid makes the cell a whole page. */
	public void setSize(int width, int height) {
		this.cellWidth = width;
		this.cellHeight = height;
	}

	/** Area outside which nothing is drawn and no touch starts; the cells' area by default. */
	public void setClip(int x, int y, int width, int height) {
		this.clipX = x;
		this.clipY = y;
		this.clipWidth = width;
		this.clipHeight = height;
		this.clipSet = true;
	}

	/** Rows shown at a time (on a page in mode 1) and cells per row. */
	public void setGrid(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
	}

	/** 0 draws no cells; 1 and 3 draw each label; 2 also draws value 2 (a price) below it. */
	public void setStyle(int style) {
		this.style = style;
	}

	public void setSpacing(int x, int y) {
		this.spacingX = x;
		this.spacingY = y;
	}

	/** 0: vertical list; 1: horizontal pages. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Height of the band at the top of a cell that holds its label; 0 uses the whole cell. */
	public void setRowHeight(int height) {
		this.rowHeight = height;
	}

	/** Button area inside each cell, relative to the cell; once set, only taps on it pick the item. */
	public void setFrame(int x, int y, int width, int height) {
		this.frameX = x;
		this.frameY = y;
		this.frameWidth = width;
		this.frameHeight = height;
		this.frameSet = true;
	}

	/** Turns touch handling on or off. */
	public void setActive(boolean active) {
		this.active = active;
	}

	/** Adds an item before index where, or at the end for -1, and returns its index. */
	public int addItem(int where, String label) {
		// When full, -1 is returned and nothing changes.
		if (count >= labels.length) {
			return -1;
		}
		// Any out-of-range where, including -1, appends the item.
		if (where < 0 || where > count) {
			where = count;
		}
		// Entries are shifted from the end backward so none is overwritten before it moves. For
		// example, with count 3 and where 1, entry 2 moves to 3 and entry 1 to 2, then the new
		// item goes in at 1.
		for (int i = count; i > where; i--) {
			labels[i] = labels[i - 1];
			values[i] = values[i - 1];
			enabled[i] = enabled[i - 1];
		}
		labels[where] = label;
		// Each item gets a new, zeroed array of values.
		values[where] = new int[valueCount];
		enabled[where] = true;
		count++;
		return where;
	}

	public void setItemData(int item, int key, int value) {
		values[item][key] = value;
	}

	public int getItemValue(int item, int key) {
		return values[item][key];
	}

	/** A disabled item is drawn greyed out and cannot be picked. */
	public void setItemEnabled(int item, boolean on) {
		enabled[item] = on;
	}

	/** Removes every item and puts the view back at the start. */
	public void clearItems() {
		// Old entries stay in the arrays, but they lie beyond count and nothing reads them.
		count = 0;
		selected = -1;
		stop();
		pos = 0;
		publish();
	}

	/** Drops the items and stops taking touches; the cursor is not used afterwards. */
	public void release() {
		clearItems();
		active = false;
	}

	/** Works out the size of the view from the cell, grid and spacing, and starts at the top. */
	public void layout() {
		// The width has no trailing gap: 3 columns of 100 with spacing 10 give 3 * 110 - 10 = 320.
		viewWidth = columns * (cellWidth + spacingX) - spacingX;
		viewHeight = rows * (cellHeight + spacingY) - spacingY;
		// The clip follows the view only while setClip has never been called; calling setPosition
		// after layout does not move a default clip.
		if (!clipSet) {
			clipX = x;
			clipY = y;
			clipWidth = viewWidth;
			clipHeight = viewHeight;
		}
		stop();
		pos = 0;
		publish();
	}

	/** Selects an item and shows it at once. */
	public void setSelected(int item) {
		selected = item;
		jumpTo(item);
	}

	/** Moves the view at once to the page, or the row, of an item. */
	public void jumpTo(int item) {
		stop();
		// Mode 1 steps by a whole page of items, mode 0 by one row. With a 2x3 grid in mode 1,
		// item 7 is on page 1. With 3 columns in mode 0, item 7 is on row 2, and pos is clamped so
		// a short list stops at its end.
		int step = mode == 1 ? rows * columns : columns;
		pos = clampPos((item / Math.max(step, 1)) * pitch());
		publish();
	}

	/** Moves the view at once by n pages (mode 1) or rows (mode 0). */
	public void scrollBy(int n) {
		// The count starts from the rounded current page, so a view that is half dragged moves n
		// pages from the nearest one, and clampPos bounds the result.
		int to = currentPage() + n;
		stop();
		pos = clampPos(to * pitch());
		publish();
	}

	/** Page shown (mode 1) or first row shown (mode 0). */
	public int currentPage() {
		float p = pitch();
		// pitch can be 0 before layout or with zero sizes, and returning 0 here avoids dividing by
		// it.
		if (p <= 0) {
			return 0;
		}
		// Example: pitch 330 and pos 500 give 1.52, which rounds to 2, then the result is limited
		// to the last stop.
		int page = Math.round(pos / p);
		int last = lastStop();
		return page < 0 ? 0 : (page > last ? last : page);
	}

	/**
	 * Follows the finger when touch is true and the drag started inside, then lets the view slide
	 * with velocity and friction; in mode 1 it snaps onto a page.
	 */
	public void update(GlHost host, boolean touch) {
		// With no touch, or while inactive, any drag ends; the code below then lets the view coast
		// or snap.
		if (!touch || !active) {
			dragging = false;
		} else {
			int tx = host.x[host.pointer];
			int ty = host.y[host.pointer];
			// On the down frame the start point is recorded. A drag begins only if scrolling is on
			// and the touch is inside the clip, and it zeroes the speed and cancels a snap so the
			// finger catches the view.
			if (host.isTouchDown()) {
				touchStartedInside = inside(tx, ty, clipX, clipY, clipWidth, clipHeight);
				moved = false;
				startX = lastX = tx;
				startY = lastY = ty;
				if (touchStartedInside && scrollEnabled) {
					dragging = true;
					dragStartPos = pos;
					velocity = 0;
					snapping = false;
				}
			}
			if (host.isTouching()) {
				// d is measured along the scroll axis only, but moved checks both axes, so a
				// sideways wobble also cancels a tap.
				int d = mode == 1 ? tx - startX : ty - startY;
				if (Math.abs(tx - startX) > TAP_SLOP || Math.abs(ty - startY) > TAP_SLOP) {
					moved = true;
				}
				if (dragging && moved) {
					// Moving the finger right or down lowers pos, so the content follows the
					// finger. The drag takes effect only after the slop, and then includes it:
					// starting at y 200 with the finger at 215, d is 15 and pos becomes
					// dragStartPos - 15.
					pos = clampPos(dragStartPos - d);
					// The speed is last frame's movement with the sign flipped: a finger that
					// moved 12 px left in mode 1 gives velocity 12.
					velocity = mode == 1 ? lastX - tx : lastY - ty;
				}
				lastX = tx;
				lastY = ty;
			} else if (dragging) {
				dragging = false;
				if (mode == 1) {
					float p = pitch();
					// Example with pitch 330 and pos 400, that is page 1.21: velocity 8 targets
					// floor + 1 = 2, velocity -8 targets ceil - 1 = 1, and anything slower rounds
					// to 1.
					if (velocity >= FLICK_SPEED) {
						targetPage = (int) Math.floor(pos / p) + 1;
					} else if (velocity <= -FLICK_SPEED) {
						targetPage = (int) Math.ceil(pos / p) - 1;
					} else {
						targetPage = Math.round(pos / p);
					}
					snapping = true;
					snapCount = 0;
				}
			}
		}
		// In mode 0 the view coasts: with friction 0.9, velocity 10 moves it 10, 9, 8.1 and so on
		// px per frame until the speed falls under 0.5.
		if (!dragging) {
			if (mode == 1) {
				snap();
			} else if (velocity != 0) {
				pos += velocity;
				velocity *= friction;
				float limited = clampPos(pos);
				// Reaching either end kills the speed, so the view does not keep pressing against
				// the limit.
				if (limited != pos || Math.abs(velocity) < 0.5f) {
					velocity = 0;
				}
				pos = limited;
			}
		}
		publish();
	}

	/**
	 * Item tapped this frame, or -1: the finger was lifted without dragging, on an enabled item
	 * (on its button area once setFrame is used), inside the area where the touch began.
	 */
	public int getSelectedItem(GlHost host) {
		// A tap needs the touch to have begun inside the clip, never to have passed the slop, and
		// the host to report a tap on this frame.
		if (!active || !touchStartedInside || moved || !host.isTapped()) {
			return -1;
		}
		int tx = host.x[host.pointer];
		int ty = host.y[host.pointer];
		// The lift must be inside the clip as well, so cells scrolled out of sight cannot be hit.
		if (!inside(tx, ty, clipX, clipY, clipWidth, clipHeight)) {
			return -1;
		}
		for (int i = 0; i < count; i++) {
			int cx = cellX(i);
			int cy = cellY(i);
			boolean hit = frameSet
					? inside(tx, ty, cx + frameX, cy + frameY, frameWidth, frameHeight)
					: inside(tx, ty, cx, cy, cellWidth, cellHeight);
			if (hit && enabled[i]) {
				// Clearing this makes further calls in the same frame return -1.
				touchStartedInside = false;
				selected = i;
				return i;
			}
		}
		return -1;
	}

	/** Draws the visible cells (style 1 to 3) and the scroll bar. */
	public void draw() {
		SpriteRenderer g = scene.graphics;
		if (style != 0) {
			int fontSize = g.fontSize;
			g.setClip(clipX, clipY, clipWidth, clipHeight);
			// A rowHeight outside the range 1 to cellHeight - 1 uses the whole cell as the label
			// band, and the font is half the band.
			int band = rowHeight > 0 && rowHeight < cellHeight ? rowHeight : cellHeight;
			g.setFontSize(band / 2);
			for (int i = 0; i < count; i++) {
				int cx = cellX(i);
				int cy = cellY(i);
				// Cells wholly outside the clip are skipped; cells partly inside are drawn and cut
				// by setClip.
				if (cx >= clipX + clipWidth || cx + cellWidth <= clipX
						|| cy >= clipY + clipHeight || cy + cellHeight <= clipY) {
					continue;
				}
				// The fill depends on state in this order of priority: disabled, then selected,
				// then the rest.
				if (!enabled[i]) {
					g.setArgb(170, 170, 170, 255);
				} else if (i == selected) {
					g.setArgb(255, 222, 150, 255);
				} else {
					g.setArgb(245, 240, 225, 255);
				}
				g.fillRect(cx, cy, cellWidth, cellHeight);
				if (frameSet) {
					g.setArgb(enabled[i] ? 110 : 140, enabled[i] ? 180 : 140, enabled[i] ? 250 : 140, 255);
					g.fillRect(cx + frameX, cy + frameY, frameWidth, frameHeight);
				}
				g.setArgb(60, 50, 40, 255);
				if (showFrame) {
					g.drawRectFrame(cx, cy, cellWidth, cellHeight);
					if (frameSet) {
						g.drawRectFrame(cx + frameX, cy + frameY, frameWidth, frameHeight);
					}
				}
				if (!enabled[i]) {
					g.setRgb(100, 100, 100);
				}
				g.drawText(labels[i], cx + cellWidth / 2, cy + band / 2, 3);
				// The value is drawn only when items hold more than two values, and it sits
				// centred between the band and the cell bottom: with band 20 and cell 60, it is 40
				// below the top.
				if (style == 2 && values[i].length > 2) {
					g.drawText(String.valueOf(values[i][2]), cx + cellWidth / 2, cy + (band + cellHeight) / 2, 3);
				}
			}
			g.resetClip();
			// The font size is restored, as the clip was just above, so the scene's later drawing
			// is unaffected.
			g.setFontSize(fontSize);
		}
		int content = contentLength();
		// Example: view 300 and content 900 give a 100 px thumb; at pos 300 out of a maximum of
		// 600, thumbPos is 200 * 300 / 600 = 100.
		if (showScrollBar && mode == 0 && content > viewHeight) {
			int thumb = viewHeight * viewHeight / content;
			int thumbPos = (int) ((viewHeight - thumb) * pos / (content - viewHeight));
			// The bar sits one spacingX right of the view, outside the cells.
			drawScrollBar(scene, x + viewWidth + spacingX, y, viewHeight, thumbPos, thumb);
		}
		g.setArgb(255, 255, 255, 255);
	}

	/**
	 * Draws a vertical scroll bar: a 20 px wide track at x, y of the given height, and the thumb
	 * thumbPos below its top, thumbSize long.
	 */
	public static void drawScrollBar(GameScene scene, int x, int y, int height, int thumbPos, int thumbSize) {
		SpriteRenderer g = scene.graphics;
		g.setArgb(0, 0, 0, 80);
		// The track is drawn first, then the thumb inset 2 px on each side.
		g.fillRect(x, y, 20, height);
		g.setArgb(250, 250, 250, 220);
		g.fillRect(x + 2, y + thumbPos, 16, thumbSize);
		g.setArgb(255, 255, 255, 255);
	}

	private void snap() {
		float p = pitch();
		if (p <= 0) {
			velocity = 0;
			return;
		}
		if (!snapping && velocity != 0) {
			// a speed given by the scene turns to the neighbouring page in its direction
			targetPage = velocity > 0 ? (int) Math.floor(pos / p) + 1 : (int) Math.ceil(pos / p) - 1;
			snapping = true;
			snapCount = 0;
		}
		// A view resting between pages, for example after clearItems shrank the list or a drag
		// ended without a release frame, snaps to the nearest page.
		if (!snapping && pos != currentPage() * p) {
			targetPage = currentPage();
			snapping = true;
			snapCount = 0;
		}
		if (!snapping) {
			return;
		}
		int last = lastStop();
		// The target is limited to pages 0 through lastStop.
		targetPage = targetPage < 0 ? 0 : (targetPage > last ? last : targetPage);
		float goal = targetPage * p;
		// The step is at least snapSpeed and faster while the flick's decaying speed is higher.
		// Example: from pos 400 to goal 660 with snapSpeed 32, the view moves 32 px a frame to
		// 656, then lands on 660 in the ninth frame.
		float step = Math.max(Math.abs(velocity), snapSpeed);
		velocity *= friction;
		snapCount++;
		if (Math.abs(goal - pos) <= step || (snapFrames > 0 && snapCount >= snapFrames)) {
			pos = goal;
			velocity = 0;
			snapping = false;
		} else {
			pos += goal > pos ? step : -step;
		}
	}

	/**
	 * Ends the drag, the speed and any snap, but leaves pos where it is.
	 */
	private void stop() {
		dragging = false;
		velocity = 0;
		snapping = false;
	}

	private void publish() {
		// Example with pitch 330: pos 400 is on page 1 and gives 70 * scale; pos 500 rounds to
		// page 2 and gives -160 * scale.
		dragOffset = (int) ((pos - currentPage() * pitch()) * scale);
	}

	// distance between pages (mode 1) or rows (mode 0)
	private float pitch() {
		// In mode 1 a page is the view width plus one gap: a view of 320 with spacing 10 gives
		// 330.
		return mode == 1 ? viewWidth + spacingX : cellHeight + spacingY;
	}

	// last page (mode 1) or last first-row (mode 0) the view can rest on
	private int lastStop() {
		if (mode == 1) {
			int perPage = Math.max(rows * columns, 1);
			// Pages are counted by rounding up: 7 items at 6 per page make 2 pages, so the last
			// stop is 1, and an empty list gives 0.
			return Math.max((count + perPage - 1) / perPage - 1, 0);
		}
		float p = pitch();
		// In mode 0 the overflow is divided by the row pitch and rounded up: content 900, view 300
		// and pitch 60 give 10.
		return p <= 0 ? 0 : (int) Math.ceil(Math.max(contentLength() - viewHeight, 0) / p);
	}

	private float clampPos(float p) {
		// Mode 1 allows only whole pages. Mode 0 allows the exact overflow so the last row ends
		// flush, which can fall between row stops.
		float max = mode == 1 ? lastStop() * pitch() : Math.max(contentLength() - viewHeight, 0);
		return p < 0 ? 0 : (p > max ? max : p);
	}

	// height of all rows of a list
	private int contentLength() {
		// Rows are rounded up: 7 items in 3 columns make 3 lines, which is 170 px with cellHeight
		// 50 and spacing 10. An empty list gives -spacingY, which lastStop and clampPos treat as
		// no overflow.
		int lines = (count + Math.max(columns, 1) - 1) / Math.max(columns, 1);
		return lines * (cellHeight + spacingY) - spacingY;
	}

	private int cellX(int i) {
		if (mode == 1) {
			int perPage = Math.max(rows * columns, 1);
			int page = i / perPage;
			// Within a page the column is the index % columns and the row is the index / columns.
			// With a 2x3 grid, item 7 is on page 1 at column 1, row 0.
			int col = i % perPage % columns;
			return (int) (x + page * pitch() + col * (cellWidth + spacingX) - pos);
		}
		// In mode 0 only y scrolls, so x does not depend on pos.
		return x + i % columns * (cellWidth + spacingX);
	}

	private int cellY(int i) {
		if (mode == 1) {
			int perPage = Math.max(rows * columns, 1);
			return y + i % perPage / columns * (cellHeight + spacingY);
		}
		return (int) (y + i / columns * (cellHeight + spacingY) - pos);
	}

	private static boolean inside(int px, int py, int x, int y, int width, int height) {
		// Half-open on both axes, the same as the slot rectangles in SpriteManager.
		return px >= x && px < x + width && py >= y && py < y + height;
	}
}
