/*
 * Mutable 2D float vector; each operation writes its result into this instance and returns it, so
 * calls chain without allocating.
 */
package com.obvora.framework.math;

public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 other) {
		return set(other.x, other.y);
	}

	public Vector2 add(Vector2 other) {
		return set(x + other.x, y + other.y);
	}

	public Vector2 addScaled(Vector2 other, float scale) {
		return set(x + other.x * scale, y + other.y * scale);
	}

	public Vector2 scale(float scale) {
		return set(x * scale, y * scale);
	}

	/** Turns counter-clockwise (from +x towards +y) by the angle in degrees. */
	public Vector2 rotate(float degrees) {
		double radians = Math.toRadians(degrees);
		float cos = (float) Math.cos(radians);
		float sin = (float) Math.sin(radians);
		// Rotation matrix: (1, 0) turned by 90 gives about (0, 1), with float rounding leaving a
		// tiny x.
		return set(x * cos - y * sin, x * sin + y * cos);
	}

	/** Scales to length 1; a zero vector stays zero. */
	public Vector2 normalize() {
		float length = length();
		// 1 / length is computed once and applied through scale, e.g. (3, 4) has length 5 and
		// becomes (0.6, 0.8).
		return length == 0 ? this : scale(1 / length);
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y);
	}
}
