package ch.ixvevan.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.List;

/**
 * Single shared SoundPool. createInstance must run before getInstance, and setSounds before
 * initializeSoundPool, which loads every sound and calls onSuccess once all of them are loaded.
 * Sounds are played by their raw resource id.
 */
public class SoundPoolManager {
    private static SoundPoolManager instance;

    private SoundPool soundPool;
    private List<Integer> sounds;
    // Raw resource id → SoundPool sound id.
    private HashMap<Integer, Integer> soundIds = new HashMap<Integer, Integer>();
    private int loadedCount;
    private boolean playSound;

    private SoundPoolManager() {
    }

    public static void createInstance() {
        if (instance == null) {
            instance = new SoundPoolManager();
        }
    }

    public static SoundPoolManager getInstance() {
        return instance;
    }

    public void setSounds(List<Integer> sounds) {
        this.sounds = sounds;
    }

    public void initializeSoundPool(Context context, final ISoundPoolLoaded callback) {
        // The constructor (deprecated since API 21) is kept because the app runs from API 15.
        soundPool = new SoundPool(sounds.size(), AudioManager.STREAM_MUSIC, 0);
        soundIds.clear();
        loadedCount = 0;
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                if (status == 0) {
                    loadedCount++;
                    if (loadedCount == sounds.size()) {
                        callback.onSuccess();
                    }
                }
            }
        });
        for (Integer resId : sounds) {
            soundIds.put(resId, soundPool.load(context, resId, 1));
        }
    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    public void playSound(int resId) {
        Integer soundId = soundIds.get(resId);
        if (playSound && soundPool != null && soundId != null) {
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
        }
    }

    /**
     * Frees the pool; initializeSoundPool builds a new one.
     */
    public void release() {
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        soundIds.clear();
    }
}
