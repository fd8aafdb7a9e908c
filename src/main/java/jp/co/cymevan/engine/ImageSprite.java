/*
 * Loads one animation file and one image through GlHost, keeping the texture and only the tick
 * count of each frame of one chosen motion; dispose returns the texture to the host.
 */
package jp.co.cymevan.engine;

/**
 * An image with its animation, shared by SpriteAnimation instances. frameTicks[i] is the number of
 * ticks frame i of the loaded motion stays on screen.
 */
public class ImageSprite {
    public int[] frameTicks;
    private GlHost host;
    private Texture image;

    public ImageSprite(GlHost host) {
        this.host = host;
    }

    /** Reads the animation file and the image; the frame delays come from the given motion. */
    public void load(GlHost host, String animationName, String imageName, int motion) {
        Sprite.Data data = host.loadAnimation(animationName);
        image = host.loadTexture(imageName);
        // A missing animation file gives null data, and a motion number out of range throws here.
        int[][] frames = data.motions[motion];
        frameTicks = new int[frames.length];
        for (int i = 0; i < frames.length; i++)
            frameTicks[i] = frames[i][0];
    }

    public void dispose() {
        if (image != null)
            host.releaseTexture(image);
        image = null;
    }
}
