/*
 * Playback controls for one music track, backed by AndroidMusic with a MediaPlayer.
 */
package com.obvora.framework;

public interface Music {
	void play();

	void pause();

	void stop();

	void setLooping(boolean looping);

	void setVolume(float volume);

	void dispose();
}
