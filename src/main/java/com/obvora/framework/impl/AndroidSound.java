/*
 * Plays one loaded sample and remembers the stream of its latest play. stop() therefore silences
 * only that most recent stream, and earlier overlapping plays continue.
 */
package com.obvora.framework.impl;

import android.media.SoundPool;
import com.obvora.framework.Sound;

public class AndroidSound implements Sound {
	final SoundPool soundPool;
	final int soundId;
	int streamId;

	AndroidSound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	@Override
	public void play(float volume) {
		// Priority 0, no loop, normal rate.
		streamId = soundPool.play(soundId, volume, volume, 0, 0, 1);
	}

	@Override
	public void stop() {
		soundPool.stop(streamId);
	}

	@Override
	public void dispose() {
		soundPool.unload(soundId);
	}
}
