/*
 * Box data with edges at center.x ± halfWidth and center.y ± halfHeight; set rewrites all four
 * values in place.
 */
package com.obvora.framework.math;

/** An axis-aligned box around its center. */
public class Bounds {
	public final Vector2 center = new Vector2();
	public float halfWidth;
	public float halfHeight;

	public void set(float x, float y, float halfWidth, float halfHeight) {
		center.set(x, y);
		this.halfWidth = halfWidth;
		this.halfHeight = halfHeight;
	}
}
