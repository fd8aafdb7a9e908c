/*
 * Wraps a SoundPool for numbered effects and one MediaPlayer for looping music, both opened from
 * asset file descriptors. init must supply the Context before any load or play, and
 * setChannelCount must build the pool before loadSound or playSe. The music volume is bgmVolume
 * times level and is re-applied whenever either changes. BaseScene drives pause, resume and
 * release from the activity lifecycle.
 */
package jp.co.cymevan.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;
import android.util.SparseIntArray;

import java.io.IOException;

/**
 * Sound effects by number through a SoundPool and one music track by name through a MediaPlayer.
 * Both read {@code <name>.wav} from the APK assets. Volumes are percentages; the music plays at
 * its own volume times the level set by setVolume.
 */
public class SoundPlayer {
    private static final String TAG = "SoundPlayer";

    /** Name of the music track loaded, or null. */
    public String currentName;
    private Context context;
    private SoundPool pool;
    /**
     * Maps the game's sound numbers to the pool's sample ids; a number never loaded reads as 0.
     */
    private SparseIntArray sounds = new SparseIntArray();
    private MediaPlayer music;
    private int seVolume = 100;
    private int bgmVolume = 100;
    private int level = 100;

    public void init(Context context) {
        this.context = context;
    }

    /** Builds the effect pool for up to count sounds at once. */
    public void setChannelCount(int count) {
        // A new pool drops all loaded samples, so sounds must be loaded again afterwards.
        if (pool != null)
            pool.release();
        AudioAttributes attributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();
        pool = new SoundPool.Builder().setMaxStreams(count).setAudioAttributes(attributes).build();
        sounds.clear();
    }

    public void loadSound(String name, int id) {
        try (AssetFileDescriptor file = context.getAssets().openFd(name + ".wav")) {
            // SoundPool loads in the background, so a sound played right after loading may not be
            // heard.
            sounds.put(id, pool.load(file, 1));
        } catch (IOException e) {
            Log.w(TAG, "no sound " + name, e);
        }
    }

    /** Plays sound effect id at the effect volume. */
    public void playSe(int id) {
        float volume = seVolume / 100f;
        // Priority 1, no loop, normal rate; an id never loaded maps to sample 0, which names no
        // sample.
        pool.play(sounds.get(id), volume, volume, 1, 0, 1f);
    }

    public void setSeVolume(int volume) {
        // Applies only to effects started after this call.
        seVolume = volume;
    }

    public void setBgmVolume(int volume) {
        bgmVolume = volume;
        applyVolume();
    }

    /**
     * Plays the named track in a loop in place of the current one, at once.
     */
    public void play(String name, int fadeTime) {
        stopMusic();
        currentName = name;
        // A new track starts at the full music volume, whatever level the last setVolume left.
        level = 100;
        try (AssetFileDescriptor file = context.getAssets().openFd(name + ".wav")) {
            music = new MediaPlayer();
            // Offset and length are needed because the asset sits inside the APK file that the
            // descriptor opens.
            music.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            music.setLooping(true);
            music.prepare();
            applyVolume();
            music.start();
        } catch (IOException | IllegalArgumentException e) {
            Log.w(TAG, "no music " + name, e);
            // On failure the player is freed but currentName keeps the requested name.
            stopMusic();
        }
    }

    /** Sets the music's level in percent of the music volume and plays it if it was paused. */
    public void setVolume(int level, int fadeTime) {
        this.level = level;
        applyVolume();
        resume();
    }

    private void applyVolume() {
        if (music != null) {
            // bgmVolume 80 and level 50 give 80 * 50 / 10000 = 0.4.
            float volume = bgmVolume * level / 10000f;
            music.setVolume(volume, volume);
        }
    }

    /** Pauses the music. */
    public void pause() {
        if (music != null && music.isPlaying())
            music.pause();
    }

    /** Plays the paused music on. */
    public void resume() {
        if (music != null && !music.isPlaying())
            music.start();
    }

    private void stopMusic() {
        if (music != null) {
            // Released rather than stopped, since a player that is dropped has no further use.
            music.release();
            music = null;
        }
    }

    /** Frees the pool and the music. */
    public void release() {
        stopMusic();
        currentName = null;
        if (pool != null) {
            pool.release();
            pool = null;
        }
    }
}
