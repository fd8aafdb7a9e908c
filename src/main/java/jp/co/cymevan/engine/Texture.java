/*
 * Turns a Bitmap or one line of text into an ARGB_8888 bitmap whose sides are powers of two, and
 * records the drawn image's own size beside the padded size. Both constructors round each side up
 * with powerOfTwo and draw the source at the bitmap's top-left, except when the given image
 * already fits as it is. glId stays 0 here, and release drops the bitmap and sets glId back to 0.
 */
package jp.co.cymevan.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * An image as GL holds it. The bitmap is padded to power-of-two sides (atlasWidth/atlasHeight, the
 * texture coordinate divisors) with the image at its top-left; width/height are the image's own
 * size. The bitmap is only kept until GlHost.uploadTexture has given the texture its glId.
 */
public class Texture {
    /**
     * Stays 0 until a GL texture id is assigned, and release sets it back to 0.
     */
    public int glId;
    public int width;
    public int height;
    public int atlasWidth;
    public int atlasHeight;
    public Bitmap bitmap;

    /** Wraps an image; an image that is already ARGB_8888 with power-of-two sides is used as is. */
    public Texture(Bitmap image) {
        width = image.getWidth();
        height = image.getHeight();
        atlasWidth = powerOfTwo(width);
        atlasHeight = powerOfTwo(height);
        if (atlasWidth == width && atlasHeight == height
                && image.getConfig() == Bitmap.Config.ARGB_8888) {
            // Nothing is copied here, so the texture shares the caller's bitmap and release
            // recycles the caller's image.
            bitmap = image;
        } else {
            bitmap = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.ARGB_8888);
            new Canvas(bitmap).drawBitmap(image, 0, 0, null);
        }
    }

    /** Renders one line of text with the paint's size and colour; the baseline sits at -ascent. */
    public Texture(String text, Paint paint) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        width = (int) Math.ceil(paint.measureText(text));
        // The height runs from ascent, which is negative and above the baseline, down to descent.
        // For example, ascent -18.5 and descent 4.2 give ceil(22.7) = 23, which is padded to 32.
        height = (int) Math.ceil(metrics.descent - metrics.ascent);
        atlasWidth = powerOfTwo(width);
        atlasHeight = powerOfTwo(height);
        bitmap = Bitmap.createBitmap(atlasWidth, atlasHeight, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawText(text, 0, -metrics.ascent, paint);
    }

    /**
     * Doubles from 1 until p reaches n: 100 gives 128, 64 gives 64, and 0 or a negative n gives 1.
     */
    private static int powerOfTwo(int n) {
        int p = 1;
        while (p < n)
            p <<= 1;
        return p;
    }

    /** Frees the bitmap if it is still held; the GL texture is deleted by whoever owns the GL. */
    public void release() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
        glId = 0;
    }
}
