/*
 * Runs a game scene on an OpenGL surface that is also its own renderer, in when-dirty mode, so a
 * frame is drawn only when requestRender is called. That call comes from scheduleRedraw or from a
 * main-thread Runnable that reposts itself every frameTime milliseconds while both running and
 * resumed are set. Subclasses supply the lifecycle and per-frame hooks. init runs once on the
 * first surface; later surfaces only hand the new GL to the renderer and host. The activity must
 * call resumeScene and pauseScene around its own lifecycle. Capture requests are written by the
 * renderer and served on the GL thread right after draw.
 */
package jp.co.cymevan.engine;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cymevan.engine.base.EngineActivity;
import jp.co.cymevan.engine.graphics.GameCanvas;

/**
 * The game view and its renderer. Each frame the GL thread runs preUpdate, update, draw and
 * postUpdate; a main-thread timer asks for a frame every frame time once scheduleUpdateIfIdle has
 * started it. The view owns the engine objects: the SpriteRenderer, the GlHost (fed with this
 * view's touches and the activity's keys) and the SoundPlayer.
 *
 * <p>The renderer callbacks are this view's own onSurfaceCreated, onSurfaceChanged and
 * onDrawFrame.
 */
public abstract class BaseScene extends GLSurfaceView implements GLSurfaceView.Renderer, GameCanvas {
    /**
     * A screen capture request, as SpriteRenderer.requestCapture and requestCaptureRect write it: the
     * capturedBitmaps index, the rectangle in view pixels from the bottom-left, and whether it is
     * pending. It is served at the end of the frame's draw.
     */
    public int captureSlot;
    public int x;
    public int y;
    public int width;
    public int height;
    /**
     * Cleared by capture before it reads, so each request yields exactly one capture.
     */
    public boolean capturePending;
    /**
     * Three slots, so captureSlot must be 0 to 2 or the store in capture throws.
     */
    public Bitmap[] capturedBitmaps = new Bitmap[3];
    /** While set, frames do nothing. */
    public boolean paused;

    /**
     * Delay in milliseconds between frame requests, measured from each post and not counting the
     * time the frame itself takes.
     */
    private final int frameTime;
    /**
     * The design size goes to renderer.setup together with the real surface size on every surface
     * change.
     */
    private final int designWidth;
    private final int designHeight;
    private final SpriteRenderer renderer;
    private final GlHost host;
    private final SoundPlayer audio;
    /**
     * Bound to the main looper, so frameTask and all its reposts run on the UI thread whichever
     * thread starts them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * running means the game wants the timer, resumed that the activity is in front; a tick needs
     * both to request a frame and repost.
     */
    private boolean running;
    private boolean resumed;
    /**
     * Keeps init to the first onSurfaceCreated; a surface created again only reattaches the GL and
     * keeps the scene's state.
     */
    private boolean initialized;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Once either flag is cleared the task stops reposting, which ends the chain until
            // resumeScene or scheduleUpdateIfIdle posts it again.
            if (running && resumed) {
                requestRender();
                handler.postDelayed(this, frameTime);
            }
        }
    };

    public BaseScene(EngineActivity activity, int frameTime, int designWidth, int designHeight) {
        super(activity);
        this.frameTime = frameTime;
        this.designWidth = designWidth;
        this.designHeight = designHeight;
        renderer = new SpriteRenderer();
        // The host takes the renderer so it can map touches through the renderer's scale and
        // letterbox.
        host = new GlHost(activity, renderer);
        audio = new SoundPlayer();
        // setRenderMode works on the render thread that setRenderer creates, so these two calls
        // must stay in this order.
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        activity.setScene(this);
    }

    public abstract void init();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void preUpdate();

    public abstract void update();

    public abstract void draw();

    public abstract void postUpdate();

    public abstract void dispose();

    @Override
    public SpriteRenderer getGraphics() {
        return renderer;
    }

    public GlHost getHost() {
        return host;
    }

    public SoundPlayer getAudio() {
        return audio;
    }

    /** Asks for one frame now. */
    public void scheduleRedraw() {
        requestRender();
    }

    /** Starts the frame timer unless it runs already. */
    public void scheduleUpdateIfIdle() {
        if (!running) {
            running = true;
            // Removing first keeps a task that is still queued from doubling up, which would
            // request two frames per period.
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
    }

    /** Stops the frames for good and frees the scene and the sound. */
    public void release() {
        running = false;
        handler.removeCallbacks(frameTask);
        dispose();
        audio.release();
    }

    /** The activity resumed: the GL thread, the music, the frame timer and then the scene go on. */
    public void resumeScene() {
        // Resumes GLSurfaceView's render thread before any frame is requested.
        super.onResume();
        resumed = true;
        audio.resume();
        // The timer comes back only if the game had started it; a scene that never called
        // scheduleUpdateIfIdle keeps drawing on demand.
        if (running) {
            handler.removeCallbacks(frameTask);
            handler.post(frameTask);
        }
        onResume();
    }

    /** The activity is pausing: the scene first, then the music, the frame timer and the GL thread. */
    public void pauseScene() {
        // The scene's hook runs while the music and timer are still live; the GL thread is stopped
        // last.
        onPause();
        audio.pause();
        resumed = false;
        handler.removeCallbacks(frameTask);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        host.onTouch(event);
        // Returning true claims the whole gesture, so the later MOVE and UP events also reach this
        // view.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The renderer gets the GL and host first, then the host takes the GL and works out
        // glVersion.
        renderer.attach(gl, host);
        host.attach(gl);
        if (!initialized) {
            initialized = true;
            init();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Runs on every size change, rotation included, so the projection always matches the
        // current surface.
        renderer.setup(width, height, designWidth, designHeight);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // While paused no hook runs, so game state stands still.
        if (paused)
            return;
        preUpdate();
        update();
        draw();
        // Read after draw and before postUpdate, so the capture holds exactly the pixels this
        // frame drew.
        if (capturePending)
            capture(gl);
        postUpdate();
    }

    /** Reads the requested rectangle of the frame into capturedBitmaps[captureSlot]. */
    private void capture(GL10 gl) {
        capturePending = false;
        // Four bytes per RGBA pixel: a 320 by 240 rectangle needs 307,200 bytes. It is direct
        // because glReadPixels writes into native memory.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4);
        pixels.order(ByteOrder.nativeOrder());
        gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, pixels);
        // GL gives the rows bottom-up, a bitmap holds them top-down.
        ByteBuffer rows = ByteBuffer.allocate(width * height * 4);
        byte[] row = new byte[width * 4];
        // Walks the GL rows from last to first: with height 3, GL rows 2, 1 and 0 become bitmap
        // rows 0, 1 and 2.
        for (int r = height - 1; r >= 0; r--) {
            pixels.position(r * width * 4);
            pixels.get(row);
            rows.put(row);
        }
        rows.position(0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // An ARGB_8888 bitmap stores its bytes in memory as R, G, B, A, the same order GL_RGBA
        // gives, so no channel swap is needed.
        bitmap.copyPixelsFromBuffer(rows);
        // Replaces whatever bitmap the slot held before.
        capturedBitmaps[captureSlot] = bitmap;
    }
}
