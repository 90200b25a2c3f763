/*
 * Each call maps onto the MediaPlayer, with isPlaying checks so that play and pause do nothing in
 * the wrong state.
 */
package com.obvora.framework.impl;

import android.media.MediaPlayer;
import com.obvora.framework.Music;

/** Wraps a prepared MediaPlayer; stop() rewinds instead of stopping, so the player stays prepared. */
public class AndroidMusic implements Music {
	final MediaPlayer mediaPlayer;

	AndroidMusic(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	@Override
	public void play() {
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	@Override
	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	@Override
	public void stop() {
		pause();
		mediaPlayer.seekTo(0);
	}

	@Override
	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	@Override
	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	@Override
	public void dispose() {
		pause();
		// After release the wrapper must not be used again.
		mediaPlayer.release();
	}
}
