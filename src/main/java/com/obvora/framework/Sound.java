/*
 * A short effect played at a given volume, which can be stopped and unloaded.
 */
package com.obvora.framework;

public interface Sound {
	void play(float volume);

	void stop();

	void dispose();
}
