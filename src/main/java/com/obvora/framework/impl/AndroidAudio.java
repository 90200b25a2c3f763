/*
 * Loads asset audio in two ways. Short effects go into one shared SoundPool that plays up to 8
 * streams at once on the music stream. Music goes into its own prepared MediaPlayer. A sound that
 * cannot be opened throws, while music that fails only gives null.
 */
package com.obvora.framework.impl;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import com.obvora.framework.Music;
import com.obvora.framework.Sound;
import java.io.IOException;

public class AndroidAudio {
	final AssetManager assets;
	final SoundPool soundPool;

	public AndroidAudio(AssetManager assets) {
		this.assets = assets;
		this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
	}

	public Sound newSound(String file) {
		try (AssetFileDescriptor descriptor = assets.openFd(file)) {
			return new AndroidSound(soundPool, soundPool.load(descriptor, 0));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + file + "'", e);
		}
	}

	/** Returns null when the file cannot be opened or prepared. */
	public Music newMusic(String file) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try (AssetFileDescriptor descriptor = assets.openFd(file)) {
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			mediaPlayer.prepare();
			return new AndroidMusic(mediaPlayer);
		} catch (Exception e) {
			// Released on any failure so the native player does not linger; callers must check for
			// null.
			mediaPlayer.release();
			return null;
		}
	}
}
