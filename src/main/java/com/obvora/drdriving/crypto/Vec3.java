package com.obvora.drdriving.crypto;

/**
 * Mutable point of three floats; set overwrites all of them together.
 */
public class Vec3 {
	public float x;
	public float y;
	public float z;

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
