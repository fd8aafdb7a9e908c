/*
 * Plays animation data from GlHost.loadAnimation on one texture. motion is the motion chosen for
 * the long run and current the one playing; frame and tick give the position within current's
 * frames. holdTicks counts down a temporary motion, after which countHold restarts the chosen one.
 * Each game tick the owner calls update, update(time) or reset, then draw. setAnimation(Data, int)
 * must supply data before any of these, since they read pointTable without a null check.
 */
package jp.co.cymevan.engine;

import android.graphics.Rect;

/**
 * An animated picture: one image, a point table of rectangles and a list of motions, each a run of
 * frames that draw table rectangles of the image at offsets from the sprite's position.
 *
 * <p>A motion plays in a loop. setAnimation(motion, ticks) plays another motion for a while and then
 * returns to the one chosen by setMotion. A motion number past the last one plays the last.
 */
public class Sprite {
    /**
     * Animation data as GlHost.loadAnimation reads it. values holds four shorts per table entry (x,
     * y, width, height); motions[m][f] is {ticks (at least 1), entry, dx, dy, entry, dx, dy, ...}.
     */
    public static class Data {
        public short[] values;
        public int[][][] motions;
    }

    public Texture[] images = new Texture[1];
    public Data pointTable;
    private GlHost host;
    private int motion;
    private int current;
    private int frame;
    private int tick;
    /**
     * 0 means no temporary motion is playing.
     */
    private int holdTicks;

    public Sprite(GlHost host) {
        this.host = host;
        init();
    }

    /** Empties the sprite: no image, no data, motion 0. */
    public void init() {
        images[0] = null;
        pointTable = null;
        motion = 0;
        current = 0;
        frame = 0;
        tick = 0;
        holdTicks = 0;
    }

    public void setImage(Texture image) {
        images[0] = image;
    }

    public void setAnimation(Data data, int motion) {
        pointTable = data;
        this.motion = motion;
        // Restarts even when the motion is unchanged, and any running hold keeps counting.
        restart(motion);
    }

    /** Plays the given motion from its start for the given ticks, then goes back to setMotion's. */
    public void setAnimation(int motion, int ticks) {
        restart(motion);
        holdTicks = ticks;
    }

    /** Chooses the motion played from now on; it restarts only when it differs from the current one. */
    public void setMotion(int motion) {
        this.motion = motion;
        // During a hold only the choice is recorded, and it takes effect when the hold ends.
        if (holdTicks == 0 && current != motion)
            restart(motion);
    }

    private void restart(int motion) {
        current = motion;
        frame = 0;
        tick = 0;
    }

    private int[][] frames() {
        int[][][] motions = pointTable.motions;
        // With three motions, current 7 plays motions[2].
        return motions[Math.min(current, motions.length - 1)];
    }

    /** Advances the animation by one tick. */
    public void update() {
        int[][] frames = frames();
        tick++;
        // A frame of 3 ticks lasts three calls: tick goes 1, 2, 3 and the third call moves on.
        if (tick >= frames[frame][0]) {
            tick = 0;
            frame = (frame + 1) % frames.length;
        }
        countHold();
    }

    /** Shows the frame that is on screen at the given tick of the motion's loop. */
    public void update(int time) {
        int[][] frames = frames();
        int length = 0;
        for (int i = 0; i < frames.length; i++)
            length += frames[i][0];
        // Frames of 2 and 3 ticks make length 5; time 12 leaves t = 2, which passes frame 0 and
        // lands on frame 1 at tick 0.
        int t = time % length;
        frame = 0;
        while (t >= frames[frame][0]) {
            t -= frames[frame][0];
            frame++;
        }
        tick = t;
        // Each call also counts one tick off a hold, just as the stepping update does.
        countHold();
    }

    /** Steps a sprite that is not being animated: counts down a timed motion, else rests on frame 0. */
    public void reset() {
        if (holdTicks > 0) {
            countHold();
        } else {
            frame = 0;
            tick = 0;
        }
    }

    private void countHold() {
        // The restart happens only on the call that brings the count to 0.
        if (holdTicks > 0 && --holdTicks == 0)
            restart(motion);
    }

    /** Draws the current frame with the sprite at (x - cameraX, y - cameraY). */
    public void draw(SpriteRenderer g, int x, int y, int cameraX, int cameraY) {
        int[] parts = frames()[frame];
        short[] table = pointTable.values;
        // Steps over (entry, dx, dy) triples from index 1; an incomplete trailing triple is
        // skipped.
        for (int i = 1; i + 2 < parts.length; i += 3) {
            int entry = parts[i] * 4;
            // Passes the entry's source rectangle in the image and the screen position shifted by
            // the frame's offset.
            g.drawGlyphAnchored(images[0], table[entry], table[entry + 1], table[entry + 2],
                    table[entry + 3], x - cameraX + parts[i + 1], y - cameraY + parts[i + 2], 0);
        }
    }

    /** The point table entry as a rectangle moved by (dx, dy), or null past the table's end. */
    public Rect getRect(int index, int dx, int dy) {
        short[] table = pointTable.values;
        // Checks that the entry's fourth short, its height, is inside the table.
        if (index * 4 + 3 >= table.length)
            return null;
        int left = table[index * 4] + dx;
        int top = table[index * 4 + 1] + dy;
        // Rect takes right and bottom, so width and height are added to the moved corner.
        return new Rect(left, top, left + table[index * 4 + 2], top + table[index * 4 + 3]);
    }

    /** Frees the image and drops the data. */
    public void release() {
        if (images[0] != null)
            host.releaseTexture(images[0]);
        images[0] = null;
        pointTable = null;
    }
}
