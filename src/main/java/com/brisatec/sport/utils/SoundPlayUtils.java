/*
 * Loads the app's six prompt sounds into one SoundPool and plays them by a number from 1 to 6.
 * init must run before the first play call, and calling it again releases the old pool and loads
 * everything afresh.
 */
package com.brisatec.sport.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.brisatec.sport.R;

/**
 * 提示音：1-4 倒计时 3、2、1、开始，5 GPS 信号弱，6 超出围栏（Constant.SOUND_*）。
 */
public class SoundPlayUtils {
    private static final int[] SOUNDS = {R.raw.count_3, R.raw.count_2, R.raw.count_1, R.raw.count_go,
            R.raw.gps_weak, R.raw.fence_out};
    private static SoundPool mSoundPool;
    /**
     * One slot larger than SOUNDS and filled from index 1, so play(5) gives soundIds[5], the id of
     * SOUNDS[4] (gps_weak).
     */
    private static int[] soundIds = new int[SOUNDS.length + 1];

    public static void init(Context context) {
        if (mSoundPool != null) {
            mSoundPool.release();
        }
        // Up to six streams, one per sound, so all of them can play at once.
        mSoundPool = new SoundPool.Builder().setMaxStreams(SOUNDS.length)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        for (int i = 0; i < SOUNDS.length; i++) {
            // Loading finishes asynchronously; a play call made before a sound is ready may
            // produce no sound.
            soundIds[i + 1] = mSoundPool.load(context.getApplicationContext(), SOUNDS[i], 1);
        }
    }

    public static void play(int soundId) {
        // Full volume on both channels, priority 0, no looping, normal speed.
        mSoundPool.play(soundIds[soundId], 1, 1, 0, 0, 1);
    }
}
