/*
 * Ties an Android activity to the game. onResume and onPause resume and pause the scene given
 * through setScene, onStart and onStop keep inBackground current, and a back release reaches the
 * scene's host as a press immediately followed by a release. Until setScene is called, every
 * method falls back to FragmentActivity's own handling.
 */
package jp.co.cymevan.engine.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import jp.co.cymevan.engine.BaseScene;

/**
 * Activity base of a game: forwards the activity's lifecycle and the back key to the game view
 * (the BaseScene, which registers itself when it is built) and keeps inBackground current. It sets
 * no content; the game's activity does.
 */
public class EngineActivity extends FragmentActivity {
    /** True from onStop until the activity is started again. */
    public boolean inBackground;
    public boolean loadingVisible;
    public boolean storeDisabled;

    /**
     * Null until setScene is called, and each forwarding method checks for that.
     */
    private BaseScene scene;

    public void setScene(BaseScene scene) {
        this.scene = scene;
    }

    /**
     * The game starts over when the activity is made again, so the fragments of the last one (a
     * dialog that no game waits for) are not restored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null instead of savedInstanceState is what keeps FragmentActivity from restoring
        // the earlier fragments.
        super.onCreate(null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        inBackground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (scene != null)
            scene.resumeScene();
    }

    @Override
    protected void onPause() {
        // The scene pauses before the superclass does, just as onResume resumes it only after
        // super.onResume.
        if (scene != null)
            scene.pauseScene();
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Set before super.onStop, so code that runs during the stop already sees true.
        inBackground = true;
        super.onStop();
    }

    /**
     * Back goes to the game (bit 24 of GlHost.getKeys) instead of closing the activity. It goes
     * on release, since the game's activity decides in its onKeyUp whether a page it shows takes it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && scene != null) {
            // Consuming the press keeps the default back handling from finishing the activity, and
            // nothing is sent to the host yet.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && scene != null) {
            // Because onKeyDown swallowed the press, both edges are sent back to back here on
            // release.
            scene.getHost().onKey(keyCode, true);
            scene.getHost().onKey(keyCode, false);
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
