/*
 * Keeps 32 parallel arrays with one entry per slot, and turns the host's touch state into button
 * actions once per frame. setSpriteImages fills a slot and stamps it with the current layer.
 * pollPressed reads the host's touch flags and pointer coordinates, finds slots through hitTest
 * and contains (a rectangle or a polygon), follows one held slot across frames, and returns an
 * action through send, which also records the tag that getTag reports. setLayer cuts off the touch
 * in progress and uses waitRelease to make a finger that is still down lift before it can press
 * again. drawLayer counts into drawCount, a field it shares with subclasses.
 */
package jp.co.cymevan.framework;

import jp.co.cymevan.engine.GlHost;
import jp.co.cymevan.engine.SpriteRenderer;
import jp.co.cymevan.engine.Texture;

/**
 * Touch buttons and sprites in 32 slots. A slot belongs to the layer that was current when it was
 * set, and only the enabled slots of the current layer answer touches; where slots overlap, the
 * lowest slot number takes the touch. A button sends its action when the touch that pressed it
 * is lifted inside it (an auto-repeat button sends on the press and again while held):
 * pollPressed returns the action and getTag the button's tag.
 *
 * <p>This class draws the slots that have no image (pixel sprites: plain touch areas, shown only
 * by their icon and label); subclasses draw the slots with images.
 */
public abstract class SpriteManager {
    /** Frames a held auto-repeat button waits before it sends again, then frames between sends. */
    private static final int REPEAT_DELAY = 15;
    private static final int REPEAT_INTERVAL = 5;

    protected SpriteRenderer renderer;
    protected GlHost host;

    /** Label color (ARGB) given to each slot when it is set. */
    protected int defaultColor;
    /** Most slots one drawLayer call of this class draws. */
    protected int drawLimit = 32;
    /** Slots drawn so far by the running drawLayer call. */
    protected int drawCount;
    /** Touches reach the slots only while this is set. */
    public boolean touchEnabled;

    /** Polygon touch area of a slot as rows of (x, y), or null for its rectangle. */
    protected int[][][] points = new int[32][][];
    /** The slot has no image; this class draws it. */
    protected boolean[] pixelSprite = new boolean[32];
    /** The slot is in use. */
    protected boolean[] active = new boolean[32];
    /** The slot answers touches; subclasses draw it dimmed when this is false. */
    public boolean[] enabled = new boolean[32];
    /** The slot is drawn pressed. */
    protected boolean[] pressed = new boolean[32];
    /** The button sends when pressed and again every few frames while held. */
    public boolean[] autoRepeat = new boolean[32];

    /**
     * The layer each slot was stamped with; contains and drawLayer compare it with the layer they
     * are asked about.
     */
    protected int[] layers = new int[32];
    /** Position: where the slot was set plus its offset (setOffset). */
    public int[] posX = new int[32];
    public int[] posY = new int[32];
    /**
     * The touch rectangle's size starting at posX/posY. A slot with a polygon ignores it for
     * touches, and drawLayer uses it to find the slot's centre.
     */
    public int[] widths = new int[32];
    public int[] heights = new int[32];
    /** Text size of the slot's label. */
    public int[] fontSizes = new int[32];
    /**
     * Label colour, copied from defaultColor by setSpriteImages and applied by drawLayer.
     */
    protected int[] colors = new int[32];
    /** The action a button sends. */
    public int[] actions = new int[32];
    /** The tag a button carries, read back with getTag after it has sent. */
    protected int[] tags = new int[32];
    /**
     * Position where the slot was set. setOffset adds to this and not to posX, so offsets replace
     * each other instead of adding up.
     */
    private int[] baseX = new int[32];
    private int[] baseY = new int[32];

    /**
     * Drawn by subclasses; a null image is what makes a slot a pixel sprite.
     */
    protected Texture[] images = new Texture[32];
    protected Texture[] pressedImages = new Texture[32];
    /** Image drawn centred on the slot. */
    protected Texture[] iconImages = new Texture[32];
    /**
     * A null or empty label is not drawn.
     */
    protected String[] labels = new String[32];

    /**
     * Starts at 0, the same layer that clear restores.
     */
    private int layer;
    /** Slot pressed by the touch in progress, or -1. */
    private int held = -1;
    /**
     * Frames since the held slot was pressed; pollPressed uses it to time auto-repeat.
     */
    private int holdFrames;
    /**
     * Whether the touch was down last frame, so pollPressed can tell a new press from a held one.
     */
    private boolean wasDown;
    /** A touch that began before the layer changed is ignored until it is lifted. */
    private boolean waitRelease;
    /**
     * Last known touch position, reused on frames when the host reports neither a touch nor a
     * release.
     */
    private int lastX, lastY;
    /**
     * Stays -1 until a button sends, and a frame that sends nothing does not clear it.
     */
    private int sentTag = -1;

    public SpriteManager(SpriteRenderer renderer, GlHost host) {
        this.renderer = renderer;
        this.host = host;
        // Opaque black.
        defaultColor = 0xff000000;
    }

    /**
     * Sets a slot on the current layer: enabled, not pressed, no repeat, rectangle touch area.
     * A slot without an image is a pixel sprite. A touch already holding this slot stays on it.
     */
    public void setSpriteImages(int index, Texture image, Texture pressedImage, Texture icon, String label,
            int x, int y, int width, int height, int action, int tag) {
        active[index] = true;
        enabled[index] = true;
        pressed[index] = false;
        autoRepeat[index] = false;
        // Only image decides this; a slot with just a pressed image or an icon is still a pixel
        // sprite.
        pixelSprite[index] = image == null;
        points[index] = null;
        // The slot takes whatever layer is current at this call, so call setLayer before setting a
        // slot on another layer.
        layers[index] = layer;
        // Both the base and the position are set, so any earlier setOffset on this slot is
        // dropped.
        baseX[index] = posX[index] = x;
        baseY[index] = posY[index] = y;
        widths[index] = width;
        heights[index] = height;
        images[index] = image;
        pressedImages[index] = pressedImage;
        iconImages[index] = icon;
        labels[index] = label;
        // The label keeps the renderer's font size from the moment of this call.
        fontSizes[index] = renderer.fontSize;
        colors[index] = defaultColor;
        actions[index] = action;
        tags[index] = tag;
    }

    /** As setSpriteImages, with the slot's enabled state given. */
    public void setSpriteImagesShadowed(int index, Texture image, Texture pressedImage, Texture icon, String label,
            int x, int y, int width, int height, boolean enabled, int action, int tag) {
        setSpriteImages(index, image, pressedImage, icon, label, x, y, width, height, action, tag);
        // Applied after the call because setSpriteImages always enables the slot.
        this.enabled[index] = enabled;
    }

    /** Frees a slot; a touch holding it is dropped. */
    public void removeButton(int index) {
        // Position, size, action and tag keep their old values. contains and drawLayer skip the
        // slot anyway, because they check active first.
        active[index] = false;
        pressed[index] = false;
        points[index] = null;
        images[index] = null;
        pressedImages[index] = null;
        iconImages[index] = null;
        labels[index] = null;
        // Dropping held keeps pollPressed from sending for a slot that has been freed.
        if (held == index) held = -1;
    }

    /** Frees every slot and makes layer 0 current. */
    public void clear() {
        // Slots on every layer are freed. If layer 0 is already current, setLayer returns early,
        // but held is already -1 by then.
        for (int i = 0; i < 32; i++) removeButton(i);
        setLayer(0);
    }

    /** Frees the slots of one layer. */
    public void clearLayer(int layer) {
        for (int i = 0; i < 32; i++) {
            // The current layer can be the one cleared, and then a touch holding one of its slots
            // is dropped too.
            if (active[i] && layers[i] == layer) removeButton(i);
        }
    }

    /**
     * Makes a layer current: slots set from now on go to it, and only its slots answer touches.
     * Changing the layer drops the touch in progress.
     */
    public void setLayer(int layer) {
        // Setting the same layer again keeps the touch in progress.
        if (layer == this.layer) return;
        this.layer = layer;
        if (held >= 0) pressed[held] = false;
        held = -1;
        // A finger that was down last frame must be lifted before it can press on the new layer;
        // with no finger down, the wait is cleared.
        waitRelease = wasDown;
    }

    public int getLayer() {
        return layer;
    }

    public void enableButton(int index) {
        enabled[index] = true;
    }

    /** Makes a slot ignore touches; subclasses draw it dimmed. */
    public void disableButton(int index) {
        enabled[index] = false;
    }

    /** Shows a button pressed until releaseButton or a touch on it. */
    public void pressButton(int index) {
        pressed[index] = true;
    }

    public void releaseButton(int index) {
        pressed[index] = false;
    }

    /** Moves a slot, and its polygon, by (dx, dy) from where it was set. */
    public void setOffset(int index, int dx, int dy) {
        // Example: setOffset(i, 5, 0) and then setOffset(i, 3, 0) leave the slot 3 px right of
        // where it was set.
        posX[index] = baseX[index] + dx;
        posY[index] = baseY[index] + dy;
    }

    /**
     * Follows the touch for this frame; call once per frame. Returns the action sent this frame,
     * or -1.
     */
    public int pollPressed() {
        // With touchEnabled off, the frame counts as a lift. A button still held can then send if
        // the last known position is inside it.
        boolean down = touchEnabled && host.isTouching();
        int x = lastX, y = lastY;
        // Coordinates are read while touching and on the release frame; on other frames the last
        // position stands.
        if (down || host.isReleased()) {
            x = host.x[host.pointer];
            y = host.y[host.pointer];
        }
        int action = -1;
        // Lift: a plain button sends only if the finger comes up inside it. An auto-repeat button
        // has already sent while held and sends nothing on the lift.
        if (!down) {
            if (held >= 0) {
                if (contains(held, x, y) && !autoRepeat[held]) action = send(held);
                pressed[held] = false;
                held = -1;
            }
            // Any lift ends the wait that setLayer started.
            waitRelease = false;
        } else if (!wasDown) {
            // A slot is picked only on the frame a touch begins, so sliding onto a slot later
            // never presses it, and a finger carried over a layer change presses nothing.
            if (!waitRelease) {
                held = hitTest(x, y);
                if (held >= 0) {
                    pressed[held] = true;
                    holdFrames = 0;
                    // Auto-repeat sends at once on the press, while holdFrames is 0.
                    if (autoRepeat[held]) action = send(held);
                }
            }
        } else if (held >= 0) {
            // pressed follows whether the finger is still inside, so sliding out and back in shows
            // the button pressed again.
            boolean inside = contains(held, x, y);
            pressed[held] = inside;
            holdFrames++;
            // holdFrames becomes 1 on the frame after the press, so a held button sends at frames
            // 0, 15, 20, 25 and so on. It keeps counting while the finger is outside, so coming
            // back in at frame 22 gives the next send at 25.
            if (inside && autoRepeat[held] && holdFrames >= REPEAT_DELAY
                    && (holdFrames - REPEAT_DELAY) % REPEAT_INTERVAL == 0) {
                action = send(held);
            }
        }
        wasDown = down;
        lastX = x;
        lastY = y;
        return action;
    }

    private int send(int index) {
        // The tag is recorded together with the action, so getTag called after pollPressed names
        // the button that produced it.
        sentTag = tags[index];
        return actions[index];
    }

    /**
     * Tag of the button that last sent, for the given pointer. This class follows one pointer,
     * number 0; other pointers have no tag (-1).
     */
    public int getTag(int pointer) {
        return pointer == 0 ? sentTag : -1;
    }

    /** Lowest enabled slot of the current layer under (x, y), or -1. */
    private int hitTest(int x, int y) {
        // Searching upward makes the lowest slot number win where slots overlap.
        for (int i = 0; i < 32; i++) {
            if (contains(i, x, y)) return i;
        }
        return -1;
    }

    private boolean contains(int index, int x, int y) {
        // A held slot that has been disabled, freed or left on another layer also stops counting
        // as inside, so its lift sends nothing.
        if (!active[index] || !enabled[index] || layers[index] != layer) return false;
        if (points[index] != null) {
            // The polygon stays in its set-time coordinates, and the touch is shifted back by the
            // offset instead. For example, a slot set at x 100 with offset 20 has posX 120, and a
            // touch at 130 is tested at 110.
            return insidePolygon(points[index], x - (posX[index] - baseX[index]), y - (posY[index] - baseY[index]));
        }
        // The area is half-open: x 10 with width 5 covers 10 to 14.
        return x >= posX[index] && x < posX[index] + widths[index]
                && y >= posY[index] && y < posY[index] + heights[index];
    }

    /** Even-odd rule: a point is inside when a ray from it crosses the outline an odd number of times. */
    private static boolean insidePolygon(int[][] p, int x, int y) {
        boolean inside = false;
        // j trails i by one and starts at the last point, so each pass tests the edge from p[j] to
        // p[i], including the closing edge.
        for (int i = 0, j = p.length - 1; i < p.length; j = i++) {
            // The edge must have one end above y and the other at or below it, which also keeps
            // the divisor non-zero. The ray then runs to the right of x. Example: for the square
            // (0,0) (10,0) (10,10) (0,10) and the point (5,5), only the crossing at x 10 lies to
            // the right, one crossing, so the point is inside.
            if ((p[i][1] > y) != (p[j][1] > y)
                    && x < p[i][0] + (float) (p[j][0] - p[i][0]) * (y - p[i][1]) / (p[j][1] - p[i][1])) {
                inside = !inside;
            }
        }
        return inside;
    }

    /** A touch began on a slot this frame. */
    public abstract boolean isTouchDown();

    /** A touch was lifted on the slot it pressed this frame. */
    public abstract boolean isTouchUp();

    /** The touch holding a slot moved this frame. */
    public abstract boolean isTouchMove();

    /** A slot is held down by the touch, which is inside it. */
    public abstract boolean isTouchHold();

    /** The touch holding a slot left it this frame. */
    public abstract boolean isTouchCancel();

    /** Moves the slot at index to front's place in the drawing order. */
    public abstract void bringToFront(int index, int front);

    /** Draws the current layer. */
    public void draw() {
        // Only the current layer is drawn; drawLayer can be called directly for other layers.
        drawLayer(layer);
    }

    /** Draws the icon and label of each pixel sprite of a layer, up to drawLimit slots. */
    public void drawLayer(int layer) {
        // drawCount only ever increases in this class, and the loop stops as soon as it reaches
        // drawLimit.
        for (int i = 0; i < 32 && drawCount < drawLimit; i++) {
            if (!active[i] || !pixelSprite[i] || layers[i] != layer) continue;
            boolean hasLabel = labels[i] != null && !labels[i].equals("");
            // Slots with neither an icon nor a label are skipped and do not count toward
            // drawLimit.
            if (iconImages[i] == null && !hasLabel) continue;
            int cx = posX[i] + widths[i] / 2;
            int cy = posY[i] + heights[i] / 2;
            // Icon and label share the slot's centre. For example, a slot at 40,100 sized 80x30
            // draws at 80,115.
            renderer.drawGlyph(iconImages[i], cx, cy, 3);
            if (hasLabel) {
                // Font size and colour are set for every slot, so the renderer keeps the last
                // slot's settings afterwards.
                renderer.setFontSize(fontSizes[i]);
                renderer.setPackedColor(colors[i]);
                renderer.drawText(labels[i], cx, cy, 3);
            }
            drawCount++;
        }
    }
}
