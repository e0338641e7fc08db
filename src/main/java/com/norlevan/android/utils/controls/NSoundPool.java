/*
 * Loads one sound resource into a SoundPool and gets the system vibrator. play() plays the sound,
 * and start()/stop() run and cancel a short vibration.
 */
package com.norlevan.android.utils.controls;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

public class NSoundPool {
	private SoundPool soundPool = new SoundPool.Builder().build();
	private int soundId = 0;

	Vibrator vibrator;

	public NSoundPool(Context c, int resId) {
		this.soundId = soundPool.load(c, resId, 1);
		this.vibrator = (Vibrator) c.getSystemService(Context.VIBRATOR_SERVICE);
	}

	public void play() {
		// Left and right volume are 0.1, priority is 0, there is no loop, and the sound plays at
		// normal rate.
		soundPool.play(soundId, 0.1f, 0.1f, 0, 0, 1f);
	}

	public void start() {
		vibrator.vibrate(100);
	}

	public void stop() {
		vibrator.cancel();
	}
}
