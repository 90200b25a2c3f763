package com.obvora.framework.math;

/** A box on the road that can be switched on and off. */
public class Zone {
	/**
	 * Both constructors leave it false, and the no-argument one also leaves bounds all zero.
	 */
	public boolean active;
	public final Bounds bounds = new Bounds();

	public Zone() {
	}

	public Zone(float halfWidth, float halfHeight) {
		bounds.set(0, 0, halfWidth, halfHeight);
	}
}
