/*
 * Gathers the game's system services around one GL context and one AssetManager. Touch events
 * arrive on the UI thread through onTouch and are queued under the events lock. They take effect
 * only when the scene calls updateFrame, which converts view pixels to design coordinates using
 * the renderer's scale and letterbox. The per-frame flags touchDown, released and pressed are
 * cleared at the start of each updateFrame, so each holds for exactly one frame. Texture calls use
 * the GL stored by attach and so must run on the GL thread. suspended starts true, so touches are
 * thrown away until setSuspended(false).
 */
package jp.co.cymevan.engine;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * The game's system object: images and animations from the APK assets, GL textures, the touch and
 * key state the scene reads each frame, save files and small text and byte helpers.
 *
 * <p>Assets: an image is {@code <name>.png}; a pack opened in a slot is the folder {@code <pack>/}
 * whose entries are {@code <index>.png} (images) or {@code <index>.anm} (animations); a single
 * animation is {@code <name>.anm}. Touch events queue on the UI thread and take effect at
 * updateFrame, so every query in one frame sees the same input. Positions are design coordinates.
 */
public class GlHost {
    private static final String TAG = "GlHost";
    private static final int BACK_BIT = 1 << 24;
    /**
     * Kinds of queued touch events; apply switches on them.
     */
    private static final int DOWN = 0, MOVE = 1, UP = 2, CANCEL = 3;

    public int glVersion;
    /** The pack open in each slot, or null. */
    public String[] packNames = new String[8];
    /**
     * All per-pointer arrays are indexed by pointer id 0 to 3. x and y hold the current position,
     * and startX and startY hold where the pointer went down. In this class lastX and lastY are
     * written only on down, with the start value.
     */
    public int[] x = new int[4];
    public int[] y = new int[4];
    public int[] startX = new int[4];
    public int[] startY = new int[4];
    public int[] lastX = new int[4];
    public int[] lastY = new int[4];
    /**
     * Wall-clock milliseconds taken when the down event was queued, which isFlicked compares with
     * the current time.
     */
    public long[] downTime = new long[4];
    /** The pointer that went down or up last. */
    public int pointer;
    /** While set, queued input waits instead of being taken in by updateFrame. */
    public boolean locked;
    /** While set, the frame's tap is taken as used: isTapped answers false. */
    public boolean consumed;

    private Context context;
    private AssetManager assets;
    private SpriteRenderer renderer;
    private GL10 gl;
    /**
     * Unlike locked, a suspended host clears the queue, so touches made while suspended are lost
     * rather than delayed.
     */
    private boolean suspended = true;
    /**
     * A counter rather than a flag, so reads that overlap keep it above zero until the last one
     * ends.
     */
    private int loading;
    private final ArrayList<Event> events = new ArrayList<Event>();
    /**
     * down persists across frames until an up or cancel. pressed marks a pointer that went down
     * this frame and is cleared by every updateFrame.
     */
    private boolean[] down = new boolean[4];
    private boolean[] pressed = new boolean[4];
    private boolean touchDown;
    private boolean released;
    private boolean backDown;
    /**
     * Latches a press, so a back press and release between two frames still shows in one frame's
     * keys.
     */
    private boolean backHit;
    private int keys;

    private static class Event {
        int kind;
        int id;
        float px;
        float py;
        long time;
    }

    public GlHost(Context context, SpriteRenderer renderer) {
        this.context = context;
        this.assets = context.getAssets();
        this.renderer = renderer;
    }

    /** Takes the GL of a new surface; GL ES 1.0 is version 1, anything newer 2. */
    void attach(GL10 gl) {
        this.gl = gl;
        String version = gl.glGetString(GL10.GL_VERSION);
        // "OpenGL ES-CM 1.0" contains " 1.0" and gives 1, while "OpenGL ES 2.0" or a null string
        // gives 2.
        glVersion = (version != null && version.indexOf(" 1.0") >= 0) ? 1 : 2;
    }

    // ──────────────────────────────────────────────
    // Textures
    // ──────────────────────────────────────────────
    /** Uploads an ARGB_8888 bitmap as a new GL texture and returns its name. */
    public int uploadTexture(Bitmap bitmap) {
        int[] ids = new int[1];
        // The parameters and the upload below act on the texture bound here, and it stays bound
        // afterwards.
        gl.glGenTextures(1, ids, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, ids[0]);
        // Only level 0 is uploaded, so a filter that does not use mipmaps is what lets the texture
        // sample.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // Edge clamping stops texels from wrapping in from the opposite edge and lets GL ES 2
        // accept sizes that are not powers of two.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        // ARGB_8888 bitmaps hold premultiplied RGBA bytes, the layout and blend GL expects here.
        ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getWidth() * bitmap.getHeight() * 4);
        pixels.order(ByteOrder.nativeOrder());
        bitmap.copyPixelsToBuffer(pixels);
        // copyPixelsToBuffer leaves the position at the end, so without this rewind glTexImage2D
        // would read past the pixels.
        pixels.position(0);
        gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        return ids[0];
    }

    /** A texture of the bitmap; the bitmap stays the caller's. */
    public Texture createTexture(Bitmap image) {
        // The Texture may hold its own bitmap rather than the one given; only that copy is
        // recycled here, never the caller's image.
        Texture texture = new Texture(image);
        texture.glId = uploadTexture(texture.bitmap);
        if (texture.bitmap != image)
            texture.bitmap.recycle();
        // After upload the texture keeps only its GL name.
        texture.bitmap = null;
        return texture;
    }

    /** The image {@code <name>.png}, or null when there is none. */
    public Texture loadTexture(String name) {
        Bitmap image = loadNamedBitmap(name);
        if (image == null)
            return null;
        Texture texture = createTexture(image);
        // The image was decoded here, so this method owns it and recycles it once uploaded.
        image.recycle();
        return texture;
    }

    /** Image number index of the pack open in the slot, or null when there is none. */
    public Texture loadTexture(int slot, int index) {
        // With an empty slot the name becomes "null/3" for index 3, which finds no asset in the
        // usual case, so null comes back.
        return loadTexture(packNames[slot] + "/" + index);
    }

    public Bitmap loadNamedBitmap(String name) {
        // Raised before the open and lowered in finally, so the count balances even when the asset
        // is missing.
        loading++;
        try (InputStream in = assets.open(name + ".png")) {
            // decodeStream returns null for data it cannot decode, which loadTexture treats the
            // same as a missing image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        } finally {
            loading--;
        }
    }

    /** A texture of encoded image bytes (PNG, JPEG), or null when they do not decode. */
    public Texture decode(byte[] data, int offset, int length) {
        loading++;
        // decodeByteArray reports bad data by returning null rather than throwing, so the count is
        // restored without a finally.
        Bitmap image = BitmapFactory.decodeByteArray(data, offset, length);
        loading--;
        if (image == null)
            return null;
        Texture texture = createTexture(image);
        image.recycle();
        return texture;
    }

    /** Deletes the GL texture and frees the texture; null is allowed. */
    public void releaseTexture(Texture texture) {
        if (texture == null)
            return;
        // GL never hands out texture name 0, so 0 marks a texture with nothing to delete.
        if (texture.glId != 0) {
            int[] ids = { texture.glId };
            gl.glDeleteTextures(1, ids, 0);
        }
        texture.release();
    }

    /** The asset of that name (the script file, for ScriptEngine). */
    public InputStream openAsset(String name) throws IOException {
        // The caller owns the stream and must close it.
        return assets.open(name);
    }

    /** False while an image or animation is being read. */
    public boolean isFinished() {
        return loading == 0;
    }

    public boolean isBusy() {
        return loading > 0;
    }

    // ──────────────────────────────────────────────
    // Packs and animations
    // ──────────────────────────────────────────────
    public void openArchive(int slot, String name) {
        // Only records the folder name; nothing is read until an image or animation is loaded from
        // the slot.
        packNames[slot] = name;
    }

    public void closeArchive(int slot) {
        packNames[slot] = null;
    }

    /** Animation number index of the pack open in the slot, or null when there is none. */
    public Sprite.Data loadAnimation(int slot, int index) {
        return loadAnimation(packNames[slot] + "/" + index);
    }

    /**
     * Reads {@code <name>.anm}, or gives null when there is none. Lines: "rect X Y W H" adds a
     * point table entry; "motion" starts the next motion; "frame T E DX DY [E DX DY ...]" adds a
     * frame of T ticks drawing entry E of the image at (DX, DY). '#' starts a comment line.
     */
    public Sprite.Data loadAnimation(String name) {
        ArrayList<Short> table = new ArrayList<Short>();
        ArrayList<ArrayList<int[]>> motions = new ArrayList<ArrayList<int[]>>();
        loading++;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(assets.open(name + ".anm"),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // A blank line splits to a single empty word and a '#' line to a word starting
                // with '#'; neither matches a keyword, so both are skipped, as are unknown
                // keywords.
                String[] words = line.trim().split("\\s+");
                if (words[0].equals("rect")) {
                    // A rect line with fewer than four numbers, or one that is not a number,
                    // throws an unchecked exception that is not caught here.
                    for (int i = 1; i <= 4; i++)
                        table.add(Short.parseShort(words[i]));
                } else if (words[0].equals("motion")) {
                    motions.add(new ArrayList<int[]>());
                } else if (words[0].equals("frame")) {
                    // The keyword is dropped, so "frame 5 2 10 -4" becomes {5, 2, 10, -4}.
                    int[] frame = new int[words.length - 1];
                    for (int i = 0; i < frame.length; i++)
                        frame[i] = Integer.parseInt(words[i + 1]);
                    // A tick count of 0 or less is raised to 1, so every frame lasts at least one
                    // tick and a motion's total length is never zero.
                    frame[0] = Math.max(1, frame[0]);
                    // A frame line before any motion line makes this get(-1), which throws.
                    motions.get(motions.size() - 1).add(frame);
                }
            }
        } catch (IOException e) {
            // A missing file gives null; finally still lowers the loading count.
            return null;
        } finally {
            loading--;
        }
        Sprite.Data data = new Sprite.Data();
        data.values = new short[table.size()];
        for (int i = 0; i < data.values.length; i++)
            data.values[i] = table.get(i);
        data.motions = new int[motions.size()][][];
        for (int m = 0; m < data.motions.length; m++)
            data.motions[m] = motions.get(m).toArray(new int[0][]);
        return data;
    }

    // ──────────────────────────────────────────────
    // Input
    // ──────────────────────────────────────────────
    /** Queues a touch event from the view (UI thread). */
    void onTouch(MotionEvent event) {
        int action = event.getActionMasked();
        // The same lock guards onKey and updateFrame, so the GL thread never sees the list half
        // changed.
        synchronized (events) {
            switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // getActionIndex picks the one pointer that changed in a multi-touch event.
                queue(DOWN, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                queue(UP, event, event.getActionIndex());
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event carries every pointer, so each one is queued with its own position.
                for (int i = 0; i < event.getPointerCount(); i++)
                    queue(MOVE, event, i);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel ends every pointer; index 0 only fills in the event's fields.
                queue(CANCEL, event, 0);
                break;
            }
        }
    }

    private void queue(int kind, MotionEvent event, int index) {
        Event e = new Event();
        e.kind = kind;
        e.id = event.getPointerId(index);
        e.px = event.getX(index);
        e.py = event.getY(index);
        e.time = System.currentTimeMillis();
        // Pointer ids of 4 and above are dropped, since the state arrays hold four pointers.
        if (e.id < down.length)
            events.add(e);
    }

    /** Key events from the activity; back is bit 24 of getKeys. */
    public void onKey(int keyCode, boolean pressed) {
        if (keyCode != KeyEvent.KEYCODE_BACK)
            return;
        synchronized (events) {
            backDown = pressed;
            if (pressed)
                backHit = true;
        }
    }

    /** Takes in the input queued since the last frame. Called once per frame by the scene. */
    public void updateFrame() {
        // Cleared before the lock checks, so a locked or suspended frame reports no tap and no new
        // touch.
        touchDown = false;
        released = false;
        for (int i = 0; i < pressed.length; i++)
            pressed[i] = false;
        synchronized (events) {
            keys = (backDown || backHit) ? BACK_BIT : 0;
            backHit = false;
            if (locked)
                return;
            if (!suspended) {
                // Events are applied in order. A down and up between two frames leave pressed
                // true, down false and released true, so the tap is still seen.
                for (int i = 0; i < events.size(); i++)
                    apply(events.get(i));
            }
            events.clear();
        }
    }

    private void apply(Event e) {
        // View pixels to design coordinates, the inverse of the renderer's letterboxed projection.
        int px = (int) (e.px * renderer.scaledWidth / renderer.viewWidth) - renderer.letterboxX;
        int py = (int) (e.py * renderer.scaledHeight / renderer.viewHeight) - renderer.letterboxY;
        int id = e.id;
        switch (e.kind) {
        case DOWN:
            down[id] = true;
            pressed[id] = true;
            // A new touch resets the current, start and last positions to the same point, so drag
            // distances start from 0.
            x[id] = startX[id] = lastX[id] = px;
            y[id] = startY[id] = lastY[id] = py;
            downTime[id] = e.time;
            pointer = id;
            touchDown = true;
            break;
        case MOVE:
            // Moves of a pointer that is not down, for example after a cancel, are ignored.
            if (down[id]) {
                x[id] = px;
                y[id] = py;
            }
            break;
        case UP:
            down[id] = false;
            // The lift position is kept, so isTapped with a rectangle tests where the finger left
            // the screen.
            x[id] = px;
            y[id] = py;
            pointer = id;
            released = true;
            break;
        case CANCEL:
            // Cancel does not set released, so a cancelled touch never counts as a tap.
            for (int i = 0; i < down.length; i++)
                down[i] = false;
            break;
        }
    }

    /** The keys held or pressed this frame as bits; bit 24 is back. */
    public int getKeys() {
        return keys;
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * A pointer counts as touching in a frame where it is down or went down, so a tap made
     * between two frames is seen.
     */
    private boolean touching(int id) {
        return down[id] || pressed[id];
    }

    private static boolean inside(int px, int py, int x, int y, int w, int h) {
        // Half-open test: x is inside and x + w is not, so a rectangle of width 0 never matches.
        return px >= x && px < x + w && py >= y && py < y + h;
    }

    /** A touch was released this frame. */
    public boolean isTapped() {
        // This class never clears consumed, so taps stay hidden until the caller resets it.
        return released && !consumed;
    }

    /** A touch was released inside the rectangle this frame. */
    public boolean isTapped(int x, int y, int w, int h) {
        return isTapped() && inside(this.x[pointer], this.y[pointer], x, y, w, h);
    }

    public boolean isReleased() {
        return released;
    }

    /** Some pointer is touching. */
    public boolean isTouching() {
        for (int i = 0; i < down.length; i++) {
            if (touching(i))
                return true;
        }
        return false;
    }

    /** The current pointer is touching inside the rectangle. */
    public boolean isTouching(int x, int y, int w, int h) {
        return isPointerIn(pointer, x, y, w, h);
    }

    /** A pointer went down this frame. */
    public boolean isTouchDown() {
        return touchDown;
    }

    public boolean isTouchDownIn(int x, int y, int w, int h) {
        return touchDown && inside(startX[pointer], startY[pointer], x, y, w, h);
    }

    /** The current or just released touch began inside the rectangle. */
    public boolean isTouchStartedIn(int x, int y, int w, int h) {
        // Counting released keeps the frame in which the finger lifts.
        return (touching(pointer) || released) && inside(startX[pointer], startY[pointer], x, y, w, h);
    }

    public boolean isPointerIn(int pointer, int x, int y, int w, int h) {
        return touching(pointer) && inside(this.x[pointer], this.y[pointer], x, y, w, h);
    }

    /**
     * The current or just released touch has moved by (dx, dy) within the given ranges, no more
     * than limit milliseconds after it went down.
     */
    public boolean isFlicked(int dxMin, int dxMax, int dyMin, int dyMax, int limit) {
        int dx = x[pointer] - startX[pointer];
        int dy = y[pointer] - startY[pointer];
        // With dx from 50 to 1000, dy from -30 to 30 and a limit of 300, a touch that moved 80
        // right and 10 down within 200 ms of going down is a flick.
        return (touching(pointer) || released) && dx >= dxMin && dx <= dxMax
                && dy >= dyMin && dy <= dyMax
                && System.currentTimeMillis() - downTime[pointer] <= limit;
    }

    /** 2: a touch was released inside the rectangle this frame; 1: one touches inside; else 0. */
    public int getButtonState(int x, int y, int w, int h) {
        // Release is tested first: a tap made between two frames is both released and touching,
        // and must answer 2.
        if (released && inside(this.x[pointer], this.y[pointer], x, y, w, h))
            return 2;
        if (isPointerIn(pointer, x, y, w, h))
            return 1;
        return 0;
    }

    /** The second finger's position, or -1 when it is not touching. */
    public int getPointerX() {
        // Always pointer id 1, whatever pointer names.
        return touching(1) ? x[1] : -1;
    }

    public int getPointerY() {
        return touching(1) ? y[1] : -1;
    }

    /** Where the second finger went down. */
    public int getStartX() {
        // Returns the last stored value even when that finger is not touching.
        return startX[1];
    }

    public int getStartY() {
        return startY[1];
    }

    public boolean intersects(Rect a, Rect b) {
        return Rect.intersects(a, b);
    }

    /** A triangle wave over frames: 0, 1, ..., period - 1, then back down to 0. */
    public int pingPong(int frame, int period) {
        // With period 3, frames 0 to 5 give 0, 1, 2, 2, 1, 0, so each end is held for two frames.
        // A period of 0 divides by zero and throws.
        int t = frame % (period * 2);
        return t < period ? t : period * 2 - 1 - t;
    }

    // ──────────────────────────────────────────────
    // Text
    // ──────────────────────────────────────────────
    /** Puts the parts of the text between "%r" marks in lines; the lines left over become "". */
    public static void splitLines(String text, String[] lines) {
        // Limit -1 keeps empty trailing parts: "a%rb%r" gives "a", "b" and "". Parts beyond
        // lines.length are dropped.
        String[] parts = text.split("%r", -1);
        for (int i = 0; i < lines.length; i++)
            lines[i] = i < parts.length ? parts[i] : "";
    }

    // ──────────────────────────────────────────────
    // Save files (the app's private files) and their byte fields
    // ──────────────────────────────────────────────
    /** Reads up to data.length bytes of the file; false (logged unless silent) when it cannot. */
    public boolean readFile(String name, byte[] data, boolean silent) {
        // A missing file throws FileNotFoundException, an IOException, so it ends here as false.
        try (FileInputStream in = context.openFileInput(name)) {
            int total = 0;
            int n;
            // read may return fewer bytes than asked, hence the loop. A shorter file leaves the
            // rest of data unchanged and still answers true.
            while (total < data.length && (n = in.read(data, total, data.length - total)) > 0)
                total += n;
            return true;
        } catch (IOException e) {
            if (!silent)
                Log.w(TAG, "cannot read " + name, e);
            return false;
        }
    }

    public void writeFile(String name, byte[] data) {
        // MODE_PRIVATE replaces the whole file's contents.
        try (FileOutputStream out = context.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        } catch (IOException e) {
            // A failed write is only logged; the caller gets no signal.
            Log.e(TAG, "cannot write " + name, e);
        }
    }

    /** Stores the low size bytes of the value at offset, most significant first. */
    public static void writeValue(long value, byte[] data, int offset, int size) {
        // Big-endian: 4660 with size 3 is stored as 0x00, 0x12, 0x34.
        for (int i = size - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            // Bytes above size are dropped, and a negative value shifts in 0xff bytes.
            value >>= 8;
        }
    }

    /** Stores the text as UTF-8 in a field of size bytes, cut to fit and padded with zeros. */
    public static void writeValue(String text, byte[] data, int offset, int size) {
        // Null writes an all-zero field. The cut is made on bytes, so it can split a multi-byte
        // character.
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < size; i++)
            data[offset + i] = i < bytes.length ? bytes[i] : 0;
    }

    /** Stores the text as UTF-8 followed by a zero byte. */
    public static void writeString(String text, byte[] data, int offset) {
        byte[] bytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        // The target needs bytes.length + 1 free bytes after offset for the terminating zero.
        System.arraycopy(bytes, 0, data, offset, bytes.length);
        data[offset + bytes.length] = 0;
    }

    /** Reads a value of size bytes stored by writeValue; below 4 bytes it is unsigned. */
    public static int readInt(byte[] data, int offset, int size) {
        // Bytes ff ff with size 2 give 65535, while ff ff ff ff with size 4 give 4294967295 as a
        // long, which the cast turns into -1.
        return (int) readLong(data, offset, size);
    }

    public static long readLong(byte[] data, int offset, int size) {
        long value = 0;
        for (int i = 0; i < size; i++)
            value = value << 8 | (data[offset + i] & 0xff);
        return value;
    }

    /** The text of a field of size bytes up to its first zero byte, or null when the field is empty. */
    public static String readString(byte[] data, int offset, int size) {
        int end = offset;
        // Stops at the end of the field even when no zero byte is found.
        while (end < offset + size && data[end] != 0)
            end++;
        // An empty field gives null, not "".
        if (end == offset)
            return null;
        return new String(data, offset, end - offset, StandardCharsets.UTF_8);
    }
}
