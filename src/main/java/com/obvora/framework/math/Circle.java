/*
 * Mutable circle: set rewrites the final center vector and the radius in place.
 */
package com.obvora.framework.math;

public class Circle {
	public final Vector2 center = new Vector2();
	public float radius;

	public void set(float x, float y, float radius) {
		center.set(x, y);
		this.radius = radius;
	}
}
