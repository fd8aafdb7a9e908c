/*
 * Draws textured sprites, cached text and flat primitives through OpenGL ES 1.x, fitting a fixed
 * design resolution into any viewport with centred letterbox bars. The constructor builds direct
 * buffers, attach binds the GL context and host and resets the text cache, and setup or
 * setViewport must run before drawing so the projection, letterbox sizes and pixel scale are
 * known. Sprites pass through layout, which turns design coordinates into window pixels for the
 * OES draw-texture path, while primitives and rotated glyphs go through the projection and
 * modelview matrices instead. Color, color scale, translation and clip are instance fields read by
 * the draw calls. Text is rendered per string, color and size into a texture that is reused until
 * it is evicted from a fixed-size least-recently-used cache.
 */
package jp.co.cymevan.engine;

import android.graphics.Paint;
import android.graphics.Rect;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * OpenGL ES sprite/primitive renderer and per-instance render state.
 *
 * <p>Wraps the GL10 pipeline, color state, a cache of text textures, and
 * clip/viewport handling.
 *
 * <p>Coordinate system: design-resolution space ({@code designWidth}/{@code designHeight}),
 * letterboxed into the viewport via {@code letterboxX}/{@code letterboxY}. All public
 * draw methods accept design-space coordinates.
 */
public class SpriteRenderer {
    // ──────────────────────────────────────────────
    // Static buffers
    // ──────────────────────────────────────────────
    private static final int[] VERTEX_BUFFER_SIZES = { 32, 32, 48, 64 };
    private static final int[] INDEX_BUFFER_SIZES  = { 32, 32, 48, 64 };
    /**
     * Byte capacities match what toFloatBuffer pushes at 4 bytes per float: slot 0 takes 8 texture
     * coordinates, slot 1 the 8 floats of the unit quad, slot 2 the 12 floats of positions and
     * slot 3 the 16 floats of vertexColors.
     */
    private static ByteBuffer[] vertexByteBuffers = new ByteBuffer[4];
    /**
     * Static and shared by all instances; each constructor call replaces them and each
     * toFloatBuffer call overwrites one, so data handed to GL must be drawn before the same index
     * is filled again.
     */
    private static FloatBuffer[] vertexBuffers    = new FloatBuffer[4];
    private static ByteBuffer[] indexByteBuffers  = new ByteBuffer[4];
    private static ShortBuffer[] indexBuffers     = new ShortBuffer[4];
    // ──────────────────────────────────────────────
    // GL10 and host used for texture upload
    // ──────────────────────────────────────────────
    protected GL10 gl;
    /**
     * Supplies the GL version checked when rendering text and the uploadTexture call that turns a
     * glyph bitmap into a texture id.
     */
    protected GlHost host;
    // ──────────────────────────────────────────────
    // Design resolution & viewport
    // ──────────────────────────────────────────────
    public int designWidth;
    public int designHeight;
    /**
     * Size of the whole visible area in design units, bars included; one dimension equals the
     * design size and the other is stretched to the viewport aspect and rounded up.
     */
    public int scaledWidth;
    public int scaledHeight;
    /**
     * Design-unit width of one bar on each side; setViewport leaves at least one of the two at
     * zero.
     */
    public int letterboxX;
    public int letterboxY;
    /**
     * Viewport size in physical pixels, as last passed to setViewport.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * Pixel rectangle of the latest drawTexture or drawTextureClipped call that passed the clip
     * test, after clipping, copied by saveBounds.
     */
    public float lastX, lastY, lastWidth, lastHeight;
    /**
     * Projection translation chosen by setViewport so the top-left of the design area becomes the
     * origin; resetClip reuses it.
     */
    private float offsetX, offsetY;
    /**
     * Running total of translate calls in design units; the draw-texture path ignores the
     * modelview matrix, so drawTexture and drawTextureClipped add this by hand.
     */
    private float translateX, translateY;
    /**
     * Physical pixels per design unit, set by setViewport.
     */
    private float pixelScale = 1.0f;
    public float drawScale = 1.0f;
    /**
     * Result of layout; for design-space calls these are window pixels with y measured upward from
     * the viewport bottom, later trimmed by clipRegion.
     */
    private float drawX, drawY, drawWidth, drawHeight;
    private boolean ready = false;
    // ──────────────────────────────────────────────
    // Color state
    // ──────────────────────────────────────────────
    private float[] positions     = new float[12];
    /**
     * positions holds up to four xyz vertices and vertexColors four premultiplied RGBA colors,
     * refilled by each primitive call before drawBatch.
     */
    private float[] vertexColors  = new float[16];
    /**
     * Current draw color as r, g, b, a in 0..255, starting as opaque black; values outside that
     * range spill into neighbouring bits when packed by setArgb.
     */
    private int[]   colorChannels = new int[] { 0, 0, 0, 255 };
    // ──────────────────────────────────────────────
    // Font state
    // ──────────────────────────────────────────────
    public int fontSize = 24;
    /**
     * Shared paint tracking the current color and font size; it also renders text into cache
     * textures.
     */
    private Paint paint;
    // ──────────────────────────────────────────────
    // Anchor constants
    // ──────────────────────────────────────────────
    public final int alignNone  = 0;
    /**
     * Anchor bits are ORed together; alignNone and alignTop are both zero, so top-left is the
     * default. Bit 16 scales by scaleFactor, 32 grows the rectangle slightly, 64 and 128 mirror
     * the image, and 256 switches the blend function for one draw.
     */
    public final int alignTop   = 0;
    public final int alignCenterX = 1;
    public final int alignCenterY = 2;
    public final int alignRight = 4;
    public final int alignBottom= 8;
    public final int scaleFlag  = 16;
    public final int expandFlag = 32;
    public final int flipXFlag  = 64;
    public final int flipYFlag  = 128;
    public final int addBlendFlag = 256;
    // ──────────────────────────────────────────────
    // Text texture cache
    // ──────────────────────────────────────────────
    private Texture[] glyphs = new Texture[128];
    /**
     * glyphs holds one text texture per slot. cacheNodes forms a doubly linked list through
     * lruHead and lruTail: nodes before lruTail own slots in use, nodes after it are free and
     * handed out from lruTail.next. It has 129 entries because the linking loop in attach writes
     * index i + 1 up to 128; that last node is cut off afterwards.
     */
    private CacheNode[] cacheNodes = new CacheNode[129];
    /**
     * cacheKeys and cacheSlots are parallel lists ordered most recent first, pairing a text key
     * with its glyphs slot.
     */
    private ArrayList cacheKeys;
    private ArrayList cacheSlots;
    private CacheNode lruHead, lruTail;
    // ──────────────────────────────────────────────
    // Color scale (one saved level)
    // ──────────────────────────────────────────────
    public float[] colorScale = new float[4];
    /**
     * One level of red, green and blue only: a second setColorScale before popColorScale discards
     * the first saved value, and colorScale[3] is never saved.
     */
    private float[] savedColorScale = new float[3];
    // ──────────────────────────────────────────────
    // Other
    // ──────────────────────────────────────────────
    protected final int batchSize = 100;
    /**
     * Multiplier applied by layout when the scaleFlag anchor bit is set.
     */
    private float scaleFactor = 1.0f;
    private boolean flipped = false;
    private int flipOriginX, flipOriginY, flipWidth, flipHeight;
    /**
     * Fractional pixel offsets lost when setClip truncates the viewport origin; drawBatch adds
     * them back to primitive vertices.
     */
    private float subpixelX = 0, subpixelY = 0;
    /**
     * Whole-view pixel rectangle used by intersectsClip for early rejection; setClip does not
     * change it.
     */
    private Rect clipRect;
    private boolean clipEnabled;
    /**
     * Active clip rectangle in window pixels, x from the left and y from the top, meaningful while
     * clipEnabled is true.
     */
    private float clipX, clipY, clipWidth, clipHeight;

    /**
     * Direct buffers in native byte order are allocated here because GL array pointers read them
     * as client memory.
     */
    protected SpriteRenderer() {
        paint = new Paint();
        paint.setAntiAlias(true);
        for (int i = 0; i < VERTEX_BUFFER_SIZES.length; i++) {
            vertexByteBuffers[i] = ByteBuffer.allocateDirect(VERTEX_BUFFER_SIZES[i]);
            vertexByteBuffers[i].order(ByteOrder.nativeOrder());
            vertexBuffers[i] = vertexByteBuffers[i].asFloatBuffer();
        }
        for (int i = 0; i < INDEX_BUFFER_SIZES.length; i++) {
            indexByteBuffers[i] = ByteBuffer.allocateDirect(INDEX_BUFFER_SIZES[i]);
            indexByteBuffers[i].order(ByteOrder.nativeOrder());
            indexBuffers[i] = indexByteBuffers[i].asShortBuffer();
        }
    }

    /** Bind the GL10 instance and host. Must be called before any draw. */
    protected void attach(GL10 gl, GlHost host) {
        this.gl = gl;
        this.host = host;
        cacheKeys = new ArrayList();
        cacheSlots = new ArrayList();
        // Builds lruHead, lruTail, then nodes 0 through 127 in a chain: nothing is in use yet and
        // all 128 slots sit after lruTail as free.
        lruHead = new CacheNode();
        lruTail = new CacheNode();
        for (int i = 0; i < 129; i++) {
            cacheNodes[i] = new CacheNode();
            cacheNodes[i].slot = i;
        }
        lruHead.prev = null;
        lruHead.next = lruTail;
        lruTail.prev = lruHead;
        lruTail.next = cacheNodes[0];
        cacheNodes[0].prev = lruTail;
        for (int i = 1; i < 128; i++) {
            cacheNodes[i - 1].next = cacheNodes[i];
            cacheNodes[i].prev = cacheNodes[i - 1];
            cacheNodes[i].next = cacheNodes[i + 1];
            cacheNodes[i + 1].prev = cacheNodes[i];
        }
        // Node 128 was only linked by the loop's final step; clearing this link leaves it out of
        // the list.
        cacheNodes[127].next = null;
        // A scale of 1 on all channels means no tint.
        for (int i = 0; i < 4; i++)
            colorScale[i] = 1.0f;
        ready = false;
        clipEnabled = false;
    }

    /**
     * The design size is stored first because setViewport divides by it. Colors reach GL
     * premultiplied by alpha (see updateColors and the glColor4f calls), which is what the GL_ONE
     * source factor set by enableBlend expects.
     */
    protected void setup(int viewportWidth, int viewportHeight, int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        setViewport(viewportWidth, viewportHeight);
        gl.glClearColor(1f, 1f, 1f, 1f);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        enableBlend();
        gl.glEnable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_POINT_SMOOTH);
    }

    /**
     * Restores the default premultiplied-alpha blend; the 0x100 anchor path and fillScreen call it
     * to undo any other blend setting.
     */
    private void enableBlend() {
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    protected void setViewport(int w, int h) {
        float stretchedHeight;
        float stretchedWidth;
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // True when the viewport is relatively taller than the design, so width fits and bars go
        // top and bottom. Design 480x800 in 720x1440 gives stretchedHeight 960, letterboxY 80,
        // offsetY 880 and pixelScale 1.5.
        if ((float) w / designWidth < (float) h / designHeight) {
            stretchedHeight = (float) h * designWidth / w;
            letterboxX = 0;
            // The cast applies before the division, so an odd leftover rounds the bar size down.
            letterboxY = (int) (stretchedHeight - designHeight) / 2;
            gl.glOrthof(0f, designWidth, 0f, stretchedHeight, -100f, 100f);
            offsetX = 0;
            // With the ortho y axis pointing up, shifting to the top of the design area lets
            // callers pass negated y values as y-down coordinates.
            offsetY = stretchedHeight - letterboxY;
            gl.glTranslatef(offsetX, offsetY, 0f);
            scaledWidth = designWidth;
            // Adding 0.999 rounds up any fraction of at least 0.001.
            scaledHeight = (int) (0.999f + stretchedHeight);
            pixelScale = (float) w / designWidth;
        } else {
            stretchedWidth = (float) w * designHeight / h;
            stretchedHeight = designHeight;
            letterboxX = (int) (stretchedWidth - designWidth) / 2;
            letterboxY = 0;
            gl.glOrthof(0f, stretchedWidth, 0f, stretchedHeight, -100f, 100f);
            offsetX = letterboxX;
            offsetY = stretchedHeight;
            gl.glTranslatef(offsetX, offsetY, 0f);
            scaledWidth = (int) (0.999f + stretchedWidth);
            scaledHeight = (int) stretchedHeight;
            pixelScale = (float) h / designHeight;
        }
        viewWidth = w;
        viewHeight = h;
        gl.glViewport(0, 0, viewWidth, viewHeight);
        drawScale = pixelScale;
        translateX = 0;
        translateY = 0;
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        // The early-reject rectangle is one pixel larger than the view in each direction.
        setClipSize(viewWidth + 1, viewHeight + 1);
    }

    /** Translate the GL modelview in y-down space. */
    public void translate(int dx, int dy) {
        // The totals serve the draw-texture path; the modelview change moves primitives and
        // rotated glyphs, with dy negated because the projection's y axis points up.
        translateX += dx;
        translateY += dy;
        gl.glTranslatef(dx, -dy, 0);
    }

    /** Set the current draw color, preserving the previous alpha channel. */
    public void setRgb(int r, int g, int b) {
        setArgb(r, g, b, colorChannels[3]);
    }

    /** Set the alpha channel only; returns the previous alpha. */
    public int setAlpha(int a) {
        int prev = colorChannels[3];
        setArgb(colorChannels[0], colorChannels[1], colorChannels[2], a);
        return prev;
    }

    /**
     * Updates both the channel array used for GL colors and the paint used for text; each value
     * must be in 0..255.
     */
    public void setArgb(int r, int g, int b, int a) {
        colorChannels[0] = r;
        colorChannels[1] = g;
        colorChannels[2] = b;
        colorChannels[3] = a;
        paint.setColor(a << 24 | r << 16 | g << 8 | b << 0);
    }

    /** Apply a packed ARGB int as the current draw color. */
    public void setPackedColor(int argb) {
        // Unpacks 0xAARRGGBB, so 0x80FF0000 gives r 255, g 0, b 0, a 128.
        colorChannels[0] = (argb >> 16) & 0xFF;
        colorChannels[1] = (argb >> 8)  & 0xFF;
        colorChannels[2] = (argb >> 0)  & 0xFF;
        colorChannels[3] = (argb >> 24) & 0xFF;
        paint.setColor(argb);
    }

    /**
     * Index 0..3 selects r, g, b, a; any other index throws ArrayIndexOutOfBoundsException.
     */
    public int getChannel(int channelIndex) {
        return colorChannels[channelIndex];
    }

    /**
     * Each rgb channel is scaled by its colorScale entry and by alpha, so r 255 with a 128 and
     * scale 1 becomes about 0.502. vertexCount must not exceed 4, the size of vertexColors.
     */
    private void updateColors(int vertexCount) {
        for (int i = 0; i < vertexCount; i++) {
            float alpha = colorChannels[3] / 255.0f;
            vertexColors[i * 4 + 0] = colorChannels[0] / 255.0f * colorScale[0] * alpha;
            vertexColors[i * 4 + 1] = colorChannels[1] / 255.0f * colorScale[1] * alpha;
            vertexColors[i * 4 + 2] = alpha * (colorChannels[2] / 255.0f * colorScale[2]);
            vertexColors[i * 4 + 3] = colorChannels[3] / 255.0f * colorScale[3];
        }
    }

    /**
     * Channels are 0..255; the clear alpha stays opaque.
     */
    public void setClearColor(int r, int g, int b) {
        gl.glClearColor(r / 255.0f, g / 255.0f, b / 255.0f, 1.0f);
    }

    /**
     * Packs an opaque ARGB int, so rgb(255, 128, 0) is 0xFFFF8000.
     */
    public int rgb(int r, int g, int b) {
        return 255 << 24 | r << 16 | g << 8 | b << 0;
    }

    public int argb(int r, int g, int b, int a) {
        return a << 24 | r << 16 | g << 8 | b << 0;
    }

    /**
     * Saves the current rgb scale for popColorScale before replacing it; later draws multiply each
     * channel by the new scale.
     */
    public void setColorScale(float r, float g, float b) {
        savedColorScale[0] = colorScale[0];
        savedColorScale[1] = colorScale[1];
        savedColorScale[2] = colorScale[2];
        colorScale[0] = r;
        colorScale[1] = g;
        colorScale[2] = b;
    }

    public void popColorScale() {
        colorScale[0] = savedColorScale[0];
        colorScale[1] = savedColorScale[1];
        colorScale[2] = savedColorScale[2];
    }

    /**
     * Font size is part of the text cache key, so drawing after a change renders fresh textures.
     */
    public void setFontSize(int size) {
        fontSize = size;
        paint.setTextSize(size);
    }

    /**
     * A fresh paint at fontSize is measured so the shared paint is not disturbed; the width is
     * truncated toward zero.
     */
    public int measureText(String text) {
        return (int) newTextPaint().measureText(text);
    }

    public int measureTextAt(String text, int size) {
        Paint p = newTextPaint();
        p.setTextSize(size);
        return (int) p.measureText(text);
    }

    /**
     * Paint ascent is negative, so descent minus ascent is the full line height at the current
     * fontSize.
     */
    public int getTextHeight() {
        Paint p = newTextPaint();
        return (int) (p.descent() - p.ascent());
    }

    protected Paint newTextPaint() {
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setTextSize(fontSize);
        return p;
    }

    public void clear() {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    /**
     * Two xyz vertices with y negated for the upward projection axis, drawn as mode 4.
     */
    public void drawLine(float x1, float y1, float x2, float y2) {
        positions[0] = x1;
        positions[1] = -y1;
        positions[2] = 0;
        positions[3] = x2;
        positions[4] = -y2;
        positions[5] = 0;
        drawBatch(4, 6);
    }

    /**
     * Insets by 1 on each side so the outline stays inside the rectangle: a frame at (10, 10)
     * sized 20 puts corners at 11 and 29. Vertices go round the perimeter in order, as the line
     * loop needs.
     */
    public void drawRectFrame(float x, float y, float width, float height) {
        float rx = 1 + x;
        float ry = 1 + y;
        float rw = width - 2;
        float rh = height - 2;
        positions[0] = rx;
        positions[1] = -ry;
        positions[2] = 0;
        positions[3] = rx;
        positions[4] = -ry - rh;
        positions[5] = 0;
        positions[6] = rx + rw;
        positions[7] = -ry - rh;
        positions[8] = 0;
        positions[9] = rx + rw;
        positions[10] = -ry;
        positions[11] = 0;
        drawBatch(0, 12);
    }

    /**
     * The order left-top, left-bottom, right-top, right-bottom lets a triangle strip form two
     * triangles covering the rectangle.
     */
    public void fillRect(float x, float y, float width, float height) {
        positions[0] = x;
        positions[1] = -y;
        positions[2] = 0;
        positions[3] = x;
        positions[4] = -y - height;
        positions[5] = 0;
        positions[6] = x + width;
        positions[7] = -y;
        positions[8] = 0;
        positions[9] = x + width;
        positions[10] = -y - height;
        positions[11] = 0;
        drawBatch(1, 12);
    }

    /**
     * Starting at minus the bar sizes and spanning scaledWidth by scaledHeight covers the bars as
     * well as the design area.
     */
    public void fillScreen() {
        enableBlend();
        fillRect(-letterboxX, -letterboxY, scaledWidth, scaledHeight);
    }

    /**
     * Writes segments evenly spaced xyz points with y negated and z fixed at 2; the array must
     * hold segments * 3 floats. Four segments give angles of 0, 90, 180 and 270 degrees.
     */
    public void fillCircleVertices(float[] vertexArray, int segments, float cx, float cy, float radius) {
        for (int i = 0; i < segments; i++) {
            float angle = (float) (Math.PI * 2.0 * i / segments);
            vertexArray[i * 3 + 0] = (float) (cx + Math.cos(angle) * radius);
            vertexArray[i * 3 + 1] = (float) (-cy + Math.sin(angle) * radius);
            vertexArray[i * 3 + 2] = 2f;
        }
    }

    /** mode: 0 = quad outline, 1 = filled quad, 2 = polygon outline, 3 = filled polygon, 4 = line segment */
    protected void drawBatch(int mode, int vertexCount) {
        // Colors are filled for four vertices.
        updateColors(4);
        // Adds the clip's lost fraction to every x and subtracts it from every y, skipping z;
        // positions change in place, so callers refill them before each call.
        for (int i = 0; i < vertexCount; i++) {
            switch (i % 3) {
            case 0:
                positions[i] += subpixelX;
                break;
            case 1:
                positions[i] -= subpixelY;
                break;
            }
        }
        // Texturing is switched off and the color array on only for this draw, then restored so
        // textured draws are tinted by glColor4f alone.
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, toFloatBuffer(positions, 2));
        gl.glColorPointer(4, GL10.GL_FLOAT, 0, toFloatBuffer(vertexColors, 3));
        gl.glPushMatrix();
        switch (mode) {
        case 0:
            // The four corners are drawn again as points after the outline.
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, 4);
            gl.glDrawArrays(GL10.GL_POINTS, 0, 4);
            break;
        case 1:
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
            break;
        case 2:
            gl.glDrawArrays(GL10.GL_LINE_LOOP, 0, batchSize);
            gl.glDrawArrays(GL10.GL_POINTS, 0, batchSize);
            break;
        case 3:
            gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, batchSize);
            break;
        case 4:
            gl.glDrawArrays(GL10.GL_LINE_STRIP, 0, 2);
            break;
        }
        gl.glPopMatrix();
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);
    }

    public void setScaleFactor(float s) {
        scaleFactor = s;
    }

    /**
     * With designSpace the result is in window pixels, y up from the viewport bottom, for the OES
     * draw-texture path; without it the rectangle stays in caller units for the matrix path.
     */
    private void layout(float x, float y, float w, float h, int anchor, boolean designSpace) {
        if (flipped) {
            if ((anchor & flipXFlag) != 0) x = flipOriginX + flipWidth - (x - flipOriginX) - w;
            if ((anchor & flipYFlag) != 0) y = flipOriginY + flipHeight - (y - flipOriginY) - h;
        }
        // With scaledHeight 960, letterboxY 80, pixelScale 1.5, y 0 and h 100, drawY is 780 and
        // then 1170 pixels, so the top edge lands at 1320, which is 1440 minus the 120-pixel bar.
        if (designSpace) {
            drawX = letterboxX + x;
            drawY = scaledHeight - y - h - letterboxY;
            drawWidth = w;
            drawHeight = h;
        } else {
            drawX = x;
            drawY = y;
            drawWidth = w;
            drawHeight = h;
        }
        // alignment offsets (design space has y pointing up after the conversion above)
        if (designSpace) {
            // alignRight makes x the right edge; since drawY is the lower edge, adding the height
            // makes the given y the sprite's bottom for alignBottom.
            if ((anchor & alignRight) != 0) drawX -= drawWidth;
            if ((anchor & alignBottom) != 0) drawY += drawHeight;
            if ((anchor & alignCenterX) != 0) drawX -= drawWidth / 2.0f;
            if ((anchor & alignCenterY) != 0) drawY += drawHeight / 2.0f;
        } else {
            if ((anchor & alignRight) != 0) drawX -= drawWidth;
            if ((anchor & alignBottom) != 0) drawY -= drawHeight;
            if ((anchor & alignCenterX) != 0) drawX -= drawWidth / 2.0f;
            if ((anchor & alignCenterY) != 0) drawY -= drawHeight / 2.0f;
        }
        // scale
        if ((anchor & scaleFlag) != 0) {
            float oldW = drawWidth;
            float oldH = drawHeight;
            drawWidth *= scaleFactor;
            drawHeight *= scaleFactor;
            if ((anchor & alignRight) != 0) drawX -= (drawWidth - oldW);
            if ((anchor & alignCenterX) != 0) drawX -= (drawWidth - oldW) / 2.0f;
            if ((anchor & alignCenterY) != 0) drawY -= (drawHeight - oldH) / 2.0f;
        }
        // expand
        if ((anchor & expandFlag) != 0) {
            // Grows the size by under one unit and moves the origin 0.6 down and left, before
            // pixel scaling.
            drawWidth += 0.7f;
            drawHeight += 0.6f;
            drawX -= 0.6f;
            drawY -= 0.6f;
        }
        if (designSpace) {
            // Only design-space results are converted to physical pixels.
            drawX *= pixelScale;
            drawY *= pixelScale;
            drawWidth *= pixelScale;
            drawHeight *= pixelScale;
        }
    }

    /**
     * The OES draw-texture call takes window pixels and ignores matrices, so the translate totals
     * are added here in pixels, with y subtracted because window y points up.
     */
    public void drawTexture(Texture texture, float x, float y, float w, float h, int anchor) {
        layout(x, y, w, h, anchor, true);
        drawX += translateX * pixelScale;
        drawY -= translateY * pixelScale;
        // Returns without drawing or updating the last bounds when the rectangle lies wholly
        // outside clipRect; partial overlap still draws.
        if (!intersectsClip(drawX, drawY, drawX + drawWidth, drawY + drawHeight)) return;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.glId);
        float alpha = colorChannels[3] / 255.0f;
        gl.glColor4f(colorScale[0] * alpha, colorScale[1] * alpha, colorScale[2] * alpha, alpha);
        // A crop origin at row height with extent -height walks the texture rows in reverse
        // vertical order.
        int[] cropRect = { 0, texture.height, texture.width, -texture.height };
        // With a clip active the viewport is widened to the whole view for this draw while
        // clipRegion trims the destination and crop to the clip; the clip viewport is put back
        // after drawing.
        if (clipEnabled) {
            gl.glViewport(0, 0, viewWidth, viewHeight);
            cropRect = clipRegion(0, 0, texture.width, texture.height);
        }
        // Mirroring moves the crop origin to the opposite edge and negates the extent, so {0, 64,
        // 32, -64} with flipXFlag becomes {32, 64, -32, -64}.
        if ((anchor & flipXFlag) != 0) {
            cropRect[0] += cropRect[2];
            cropRect[2] *= -1;
        }
        if ((anchor & flipYFlag) != 0) {
            cropRect[1] += cropRect[3];
            cropRect[3] *= -1;
        }
        ((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
        // 0x100 is addBlendFlag; the changed blend function lasts for this draw only and
        // enableBlend restores the default.
        if ((anchor & 0x100) != 0) gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);
        ((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0, drawWidth, drawHeight);
        if ((anchor & 0x100) != 0) enableBlend();
        if (clipEnabled) {
            gl.glViewport((int)clipX, (int)(viewHeight + (-clipHeight - clipY)), (int)clipWidth, (int)clipHeight);
        }
        // White resets the tint so later textured draws are not colored by this one.
        gl.glColor4f(1f, 1f, 1f, 1f);
        saveBounds();
    }

    /**
     * Sets only the early-reject rectangle in pixels; no GL state changes.
     */
    public void setClipSize(int w, int h) {
        clipRect = new Rect(0, 0, w, h);
    }

    /**
     * Returns false only when the rectangle is wholly past one edge: its smaller x beyond the
     * right, its larger x before the left, and likewise for y. With clipRect 0..721, x from 730 to
     * 800 is rejected and x from -10 to 20 accepted.
     */
    private boolean intersectsClip(float x1, float y1, float x2, float y2) {
        boolean outside = false;
        // afterwards x1/y1 hold the larger and x2/y2 the smaller coordinate
        if (!(x1 > x2)) { float tmp = x2; x2 = x1; x1 = tmp; }
        if (!(y1 > y2)) { float tmp = y2; y2 = y1; y1 = tmp; }
        if (x2 > clipRect.right || x1 < clipRect.left ||
            y2 > clipRect.bottom || y1 < clipRect.top) {
            outside = true;
        }
        return !outside;
    }

    /**
     * Each Out value is the pixel distance from a clip edge to the rectangle edge, negative when
     * the rectangle overhangs; the overhang is cut from the destination and the matching share
     * from the crop, using xs and ys texels per pixel. drawX 90, clipX 100, drawWidth 50 and width
     * 100 give xs 2 and leftOut -10, so 40 pixels are drawn from x 100 with the crop starting 20
     * texels later and 80 wide.
     */
    private int[] clipRegion(int s, int t, int width, int height) {
        float leftOut = drawX - clipX;
        float rightOut = clipX + clipWidth - (drawX + drawWidth);
        // clipY counts from the top, so viewHeight - clipY is the clip's top in window terms; this
        // goes negative when the rectangle rises above it, and the cut rows are taken from t, the
        // top of the source.
        float bottomOut = viewHeight - clipY - (drawY + drawHeight);
        float topOut = drawY - (viewHeight - (clipY + clipHeight));
        float xs = width / drawWidth;
        float ys = height / drawHeight;
        if (leftOut < 0) {
            drawWidth += leftOut;
            // Compound assignment to an int truncates the float result.
            s -= leftOut * xs;
            width += leftOut * xs;
            drawX -= leftOut;
        }
        if (rightOut < 0) {
            drawWidth += rightOut;
            width += rightOut * xs;
        }
        if (bottomOut < 0) {
            drawHeight += bottomOut;
            t -= bottomOut * ys;
            height += bottomOut * ys;
            drawY = viewHeight - clipY - drawHeight;
            drawHeight -= 0.9999f;
        }
        // Negative when the rectangle's lower edge is below the clip's; the rectangle is raised
        // and the lower texel rows dropped.
        if (topOut < 0) {
            drawHeight += topOut;
            drawY -= topOut + 0.9999f;
            height += topOut * ys;
        }
        // Same form as the unclipped crop: origin at t + height with a negative height.
        return new int[] { s, t + height, width, -height };
    }

    /**
     * A null texture draws nothing; otherwise the texture is drawn at its own size in design
     * units.
     */
    public void drawGlyph(Texture texture, float x, float y, int anchor) {
        if (texture != null) drawTexture(texture, x, y, texture.width, texture.height, anchor);
    }

    public void drawGlyphRotatedAtCenter(Texture texture, float x, float y, int anchor, float angle) {
        // Flags 3 put the pivot at the centre.
        drawGlyphRotated(texture, 0, 0, texture.width, texture.height, x, y, anchor, 0, 0, angle, 3);
    }

    public void drawGlyphRotated(Texture texture, float s, float t, float width, float height,
            float x, float y, int anchor, float rotX, float rotY, float angle, int flags) {
        // Flag bits pick the pivot: 4 adds the width, 8 the height, 1 and 2 half of each, and they
        // add up. dx and dy are ints, so width 33 with flag 1 gives dx 16.
        int dx = 0, dy = 0;
        if ((flags & 4) != 0) dx += width;
        if ((flags & 8) != 0) dy += height;
        if ((flags & 1) != 0) dx += width / 2.0f;
        if ((flags & 2) != 0) dy += height / 2.0f;
        drawGlyphRotatedAt(texture, s, t, width, height, x, y, anchor, rotX, rotY, angle, dx, dy);
    }

    public void drawGlyphRotatedAt(Texture texture, float s, float t, float width, float height,
            float x, float y, int anchor, float rotX, float rotY, float angle,
            int dx, int dy) {
        // Uses caller units and the matrix path, so projection and translate apply, but no clip
        // test or last-bounds update happens.
        layout(x, y, width, height, anchor, false);
        // A unit square, y down, is scaled to drawWidth by drawHeight; texcoords pick the s, t,
        // width, height sub-rectangle of the atlas.
        float[] vertices = { 0, 0, 0, -1, 1, 0, 1, -1 };
        float[] texcoords = {
            s / texture.atlasWidth,            t / texture.atlasHeight,
            s / texture.atlasWidth,            (t + height) / texture.atlasHeight,
            (s + width) / texture.atlasWidth,  t / texture.atlasHeight,
            (s + width) / texture.atlasWidth,  (t + height) / texture.atlasHeight
        };
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.glId);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(texcoords, 0));
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, toFloatBuffer(vertices, 1));
        // The color array is off so glColor4f tints the quad.
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glPushMatrix();
        float alpha = colorChannels[3] / 255.0f;
        gl.glColor4f(colorScale[0] * alpha, colorScale[1] * alpha, colorScale[2] * alpha, alpha);
        // GL applies these to vertices in reverse: scale to size, move the pivot to the origin,
        // rotate about x, y then z, then place the pivot at drawX + dx, -(drawY + dy).
        gl.glTranslatef(drawX + dx, -(drawY + dy), 0);
        gl.glRotatef(rotX, 1, 0, 0);
        gl.glRotatef(rotY, 0, 1, 0);
        gl.glRotatef(angle, 0, 0, 1);
        gl.glTranslatef(-dx, dy, 0);
        gl.glScalef(drawWidth, drawHeight, 1);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
        gl.glColor4f(1f, 1f, 1f, 1f);
        gl.glPopMatrix();
    }

    /**
     * Draws the sub-rectangle at its native size.
     */
    public void drawGlyphAnchored(Texture texture, int s, int t, int width, int height,
            float x, float y, int anchor) {
        drawTextureClipped(texture, s, t, width, height, x, y, width, height, anchor);
    }

    public void drawGlyphLerp(Texture texture, int s, int t, int width, int height,
            float targetX, float targetY, int anchor, float startX, float startY, float alpha) {
        // Start (0, 0), target (100, 50) and alpha 0.5 give (50, 25); width 40 is drawn 20 wide,
        // and with alignCenterX x becomes 40. Masking with ~0xf keeps bits 16 and above.
        float x = startX + (targetX - startX) * alpha;
        float y = startY + (targetY - startY) * alpha;
        // Alignment is resolved here against the scaled size, so its flags are cleared below.
        if ((anchor & alignRight) != 0) x -= width * alpha;
        if ((anchor & alignBottom) != 0) y -= height * alpha;
        if ((anchor & alignCenterX) != 0) x -= width * alpha / 2.0f;
        if ((anchor & alignCenterY) != 0) y -= height * alpha / 2.0f;
        drawTextureClipped(texture, s, t, width, height, x, y, width * alpha, height * alpha,
                anchor & ~0xf);
    }

    /**
     * Like drawTexture, but the crop is the s, t, width, height sub-rectangle stretched to
     * destWidth by destHeight, and the crop is passed as floats.
     */
    public void drawTextureClipped(Texture texture, int s, int t, int width, int height,
            float x, float y, float destWidth, float destHeight, int anchor) {
        layout(x, y, destWidth, destHeight, anchor, true);
        drawX += translateX * pixelScale;
        drawY -= translateY * pixelScale;
        if (!intersectsClip(drawX, drawY, drawX + drawWidth, drawY + drawHeight)) return;
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.glId);
        float alpha = colorChannels[3] / 255.0f;
        gl.glColor4f(colorScale[0] * alpha, colorScale[1] * alpha, colorScale[2] * alpha, alpha);
        int[] cropRect = { s, t + height, width, -height };
        if ((anchor & flipXFlag) != 0) {
            cropRect[0] += cropRect[2];
            cropRect[2] *= -1;
        }
        if ((anchor & flipYFlag) != 0) {
            cropRect[1] += cropRect[3];
            cropRect[3] *= -1;
        }
        if (clipEnabled) {
            gl.glViewport(0, 0, viewWidth, viewHeight);
            // clipRegion takes a top-left form, so t is recovered as cropRect[1] + cropRect[3] and
            // height as -cropRect[3]; without flips these are the original t and height.
            cropRect = clipRegion(cropRect[0], cropRect[1] + cropRect[3], cropRect[2], -cropRect[3]);
        }
        float[] cropArr = { cropRect[0], cropRect[1], cropRect[2], cropRect[3] };
        ((GL11) gl).glTexParameterfv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropArr, 0);
        if ((anchor & 0x100) != 0) gl.glBlendFunc(GL10.GL_ONE_MINUS_DST_COLOR, GL10.GL_ONE_MINUS_SRC_COLOR);
        ((GL11Ext) gl).glDrawTexfOES(drawX, drawY, 0, drawWidth, drawHeight);
        if ((anchor & 0x100) != 0) enableBlend();
        if (clipEnabled) {
            gl.glViewport((int)clipX, (int)(viewHeight + (-clipHeight - clipY)), (int)clipWidth, (int)clipHeight);
        }
        gl.glColor4f(1f, 1f, 1f, 1f);
        saveBounds();
    }

    private void saveBounds() {
        lastX = drawX;
        lastY = drawY;
        lastWidth = drawWidth;
        lastHeight = drawHeight;
    }

    public void drawText(String text, float x, float y, int anchor) {
        // Null and empty strings draw nothing.
        if (text != null && !text.equals("")) {
            drawGlyph(glyphs[getGlyphIndex(text)], x, y, anchor);
        }
    }

    public void drawTextRotated(String text, float x, float y, int anchor, float angle) {
        if (text != null && !text.equals("")) {
            int index = getGlyphIndex(text);
            // Flags 0 put the pivot at the top-left corner.
            drawGlyphRotated(glyphs[index], 0, 0, glyphs[index].width, glyphs[index].height, x, y, anchor, 0, 0, angle, 0);
        }
    }

    private int getGlyphIndex(String text) {
        int index = -1;
        // The key combines text, rgb and font size; alpha is left out because draws apply it
        // through glColor4f. A hit moves the key and its slot to the front of both lists and
        // reuses the texture.
        String key = text + ",r=" + colorChannels[0] + ",g=" + colorChannels[1] + ",b=" + colorChannels[2] + ",fsize=" + fontSize;
        if (cacheKeys.contains(key)) index = cacheKeys.indexOf(key);
        int slot = 0;
        if (index >= 0) {
            cacheKeys.remove(index);
            cacheKeys.add(0, key);
            slot = (Integer) cacheSlots.get(index);
            cacheSlots.remove(index);
            cacheSlots.add(0, slot);
        } else if (index < 0) {
            // At 127 entries the least recent one, index 126, is evicted: its GL texture is
            // deleted, its Texture released, and its node moved right after lruTail so the new
            // entry reuses that slot. Capping at 127 entries keeps a free node after the one
            // handed out, so second below is never null.
            if (cacheKeys.size() + 1 >= 128) {
                cacheKeys.remove(126);
                int evictedSlot = (Integer) cacheSlots.get(126);
                cacheSlots.remove(126);
                if (glyphs[evictedSlot].glId != 0) {
                    int[] textureIds = { glyphs[evictedSlot].glId };
                    gl.glDeleteTextures(1, textureIds, 0);
                }
                glyphs[evictedSlot].release();
                for (CacheNode p = lruHead.next; p != lruTail; p = p.next) {
                    if (p.slot == evictedSlot) {
                        p.prev.next = p.next;
                        p.next.prev = p.prev;
                        p.prev = lruTail;
                        p.next = lruTail.next;
                        p.prev.next = p;
                        p.next.prev = p;
                        break;
                    }
                }
            }
            // The first free node is unlinked and placed just before lruTail among the used nodes.
            cacheKeys.add(0, key);
            slot = lruTail.next.slot;
            cacheSlots.add(0, slot);
            CacheNode front = lruTail.next;
            CacheNode second = lruTail.next.next;
            lruTail.prev.next = front;
            front.prev = lruTail.prev;
            front.next = lruTail;
            lruTail.prev = front;
            lruTail.next = second;
            second.prev = lruTail;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(fontSize);
            // For GL versions above 1 the text is rendered opaque in the current rgb and the
            // paint's alpha is restored afterwards; otherwise the paint's current color, alpha
            // included, is used.
            if (host.glVersion > 1) {
                paint.setColor(255 << 24 | colorChannels[0] << 16 | colorChannels[1] << 8 | colorChannels[2] << 0);
            }
            paint.setTextAlign(Paint.Align.LEFT);
            // The bitmap is uploaded through the host and then recycled, leaving only the GL
            // texture id.
            glyphs[slot] = new Texture(text, paint);
            glyphs[slot].glId = host.uploadTexture(glyphs[slot].bitmap);
            glyphs[slot].bitmap.recycle();
            if (host.glVersion > 1) {
                paint.setColor(colorChannels[3] << 24 | colorChannels[0] << 16 | colorChannels[1] << 8 | colorChannels[2] << 0);
            }
        }
        return slot;
    }

    // ──────────────────────────────────────────────
    // Clip
    // ──────────────────────────────────────────────
    public void setClip(int x, int y, int w, int h) {
        // Converts the design-unit rectangle, measured from the design area's top-left, into
        // window pixels including the bars, makes it the GL viewport, and maps w by h design units
        // onto it. setClip(10, 20, 100, 50) moves the design point (10, 20), sent as (10, -20), to
        // (0, 50), the top-left of that ortho range.
        clipX = ((float) x + letterboxX) * pixelScale;
        clipY = ((float) y + letterboxY) * pixelScale;
        clipWidth = w * pixelScale;
        clipHeight = h * pixelScale;
        // Keeps the fractions dropped by the int casts of the viewport origin for drawBatch.
        subpixelX = clipX - (int)clipX;
        // The viewport's y is its lower edge in upward window coordinates: viewHeight - clipHeight
        // - clipY.
        subpixelY = (int)(viewHeight + (-clipHeight - clipY)) - (viewHeight + (-clipHeight - clipY));
        gl.glViewport((int)clipX, (int)(viewHeight + (-clipHeight - clipY)), (int)clipWidth, (int)clipHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(0f, w, 0f, h, -100f, 100f);
        gl.glTranslatef(-x, h + y, 0);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        clipEnabled = true;
    }

    /**
     * Returns the viewport to the whole view and rebuilds the projection; letterbox sizes and
     * pixelScale are left as they were.
     */
    public void resetClip() {
        clipX = 0;
        clipY = 0;
        clipWidth = viewWidth;
        clipHeight = viewHeight;
        subpixelX = 0;
        subpixelY = 0;
        gl.glViewport((int)clipX, (int)clipY, (int)clipWidth, (int)clipHeight);
        applyProjection(clipWidth, clipHeight);
        clipEnabled = false;
    }

    /**
     * Same aspect choice as setViewport but reuses the saved offsets; given the full view size it
     * reproduces that projection.
     */
    private void applyProjection(float w, float h) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        float stretchedHeight;
        float stretchedWidth;
        if (w / designWidth < h / designHeight) {
            stretchedWidth = designWidth;
            stretchedHeight = h * designWidth / w;
            gl.glOrthof(0f, stretchedWidth, 0f, stretchedHeight, -100f, 100f);
            gl.glTranslatef(offsetX, offsetY, 0f);
        } else {
            stretchedWidth = w * designHeight / h;
            stretchedHeight = designHeight;
            gl.glOrthof(0f, stretchedWidth, 0f, stretchedHeight, -100f, 100f);
            gl.glTranslatef(offsetX, offsetY, 0f);
        }
        gl.glMatrixMode(GL10.GL_MODELVIEW);
    }

    // ──────────────────────────────────────────────
    // Buffer helpers
    // ──────────────────────────────────────────────
    private static FloatBuffer toFloatBuffer(float[] array, int index) {
        // Writes the whole array and rewinds to position 0 so GL reads from the start; each call
        // ends at 0, so the next put starts there too. An array longer than the buffer throws
        // BufferOverflowException.
        vertexBuffers[index].put(array);
        ((Buffer) vertexBuffers[index]).position(0);
        return vertexBuffers[index];
    }

    /**
     * Marks the scene to capture the whole viewport into slot 0.
     */
    public void requestCapture(BaseScene scene) {
        requestCapture(scene, 0);
    }

    public void requestCapture(BaseScene scene, int slot) {
        // The capture rectangle is in window pixels and covers the full view.
        scene.captureSlot = slot;
        scene.capturePending = true;
        scene.x = 0;
        scene.y = 0;
        scene.width = viewWidth;
        scene.height = viewHeight;
    }

    public void requestCaptureRect(BaseScene scene, int x, int y, int width, int height) {
        scene.captureSlot = 0;
        // Input is in scaled units from the top-left of the visible area, bars included; it is
        // converted to pixels and y flipped to a bottom origin. With 480 to 720 wide and 960 to
        // 1440 high, (100, 100, 200, 200) becomes x 150, y 990, width 300, height 300.
        x = (int)((float) x * viewWidth / scaledWidth);
        y = (int)((float) y * viewHeight / scaledHeight);
        width = (int)((float) width * viewWidth / scaledWidth);
        height = (int)((float) height * viewHeight / scaledHeight);
        y = viewHeight - (y + height);
        scene.capturePending = true;
        scene.x = x;
        scene.y = y;
        scene.width = width;
        scene.height = height;
    }
}
