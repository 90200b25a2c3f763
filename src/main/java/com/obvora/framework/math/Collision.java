package com.obvora.framework.math;

/** Overlap tests; shapes that only touch at their edges do not overlap. */
public class Collision {

	/** Compares the circle's radius with the distance to the point of the box closest to its center. */
	public static boolean overlaps(Circle circle, Bounds bounds) {
		// Clamping the circle's center into the box gives the nearest box point. A center inside
		// the box gives distance 0, which overlaps for any nonzero radius.
		float closestX = Math.max(bounds.center.x - bounds.halfWidth, Math.min(circle.center.x, bounds.center.x + bounds.halfWidth));
		float closestY = Math.max(bounds.center.y - bounds.halfHeight, Math.min(circle.center.y, bounds.center.y + bounds.halfHeight));
		float dx = circle.center.x - closestX;
		float dy = circle.center.y - closestY;
		return dx * dx + dy * dy < circle.radius * circle.radius;
	}

	/**
	 * Strict < makes touching edges miss. Centers 4 apart with half widths 2 and 2 do not overlap.
	 */
	public static boolean overlaps(Bounds a, Bounds b) {
		return Math.abs(a.center.x - b.center.x) < a.halfWidth + b.halfWidth
				&& Math.abs(a.center.y - b.center.y) < a.halfHeight + b.halfHeight;
	}
}
