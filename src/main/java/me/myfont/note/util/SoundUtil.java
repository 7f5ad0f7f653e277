/*
 * Holds one process-wide SoundPool of up to 10 music streams and the ids of three sounds loaded
 * into it. loadSounds must run before playSound; until then each id is 0.
 */
package me.myfont.note.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import me.myfont.note.R;

public class SoundUtil {

    private static SoundPool soundPool;
    public static int refreshCompleteSoundId;
    public static int menuClickSoundId;
    public static int publishSuccessSoundId;

    static {
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    public static void loadSounds(Context context) {
        refreshCompleteSoundId = soundPool.load(context, R.raw.sound_refresh_complete, 1);
        menuClickSoundId = soundPool.load(context, R.raw.sound_menu_click, 1);
        publishSuccessSoundId = soundPool.load(context, R.raw.sound_publish_success, 1);
    }

    /**
     * Plays the sound once, at full volume on both channels, priority 0 and normal rate. SoundPool
     * loads asynchronously, so a sound played right after loadSounds may not be ready yet.
     */
    public static void playSound(int soundId) {
        soundPool.play(soundId, 1, 1, 0, 0, 1);
    }

}
