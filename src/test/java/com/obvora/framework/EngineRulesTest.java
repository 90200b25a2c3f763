/*
 * Pins down the math helpers' rules with hand-worked cases: circle and box overlap, turning a
 * four-way grid direction, and Vector2 rotation and normalising. The asserts show that Bounds.set
 * takes a centre and half extents, so the box below spans x −2..2 and y −1..1 with its corner at
 * (2, 1).
 */
package com.obvora.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvora.framework.math.Bounds;
import com.obvora.framework.math.Circle;
import com.obvora.framework.math.Collision;
import com.obvora.framework.math.GridDirection;
import com.obvora.framework.math.Vector2;
import org.junit.Test;

public class EngineRulesTest {

	@Test
	public void collisionUsesTheClosestPointOfTheBox() {
		Bounds box = new Bounds();
		box.set(0, 0, 2, 1);
		Circle circle = new Circle();
		circle.set(2.5f, 0, 1);
		assertTrue(Collision.overlaps(circle, box));
		circle.set(3.5f, 0, 1);
		assertFalse(Collision.overlaps(circle, box));
		// Past the corner on both axes by 0.6: inside the radius on each axis, outside it diagonally.
		circle.set(2.6f, 1.6f, 0.8f);
		assertFalse(Collision.overlaps(circle, box));
		// At 0.5 past each axis the corner is 0.707 away, inside the 0.8 radius. At 0.6 it is 0.85
		// away, outside.
		circle.set(2.5f, 1.5f, 0.8f);
		assertTrue(Collision.overlaps(circle, box));

		Bounds other = new Bounds();
		// This box spans x 1.5..4.5 and y 0.5..2.5, overlapping the first box's corner.
		other.set(3, 1.5f, 1.5f, 1);
		assertTrue(Collision.overlaps(box, other));
		// This box spans x 2..5 and only touches the first box at x 2, which does not count as
		// overlap.
		other.set(3.5f, 0, 1.5f, 1);
		assertFalse(Collision.overlaps(box, other));
		other.set(0, 2.5f, 1, 1);
		assertFalse(Collision.overlaps(box, other));
	}

	@Test
	public void gridDirectionTurnsThroughTheWrap() {
		GridDirection direction = new GridDirection();
		direction.set(3);
		assertEquals(-1, direction.dx);
		assertEquals(0, direction.dy);
		assertEquals(0, direction.turn(1));
		// Turning adds steps and wraps past 3: 3 + 3 = 6 gives 2.
		assertEquals(2, direction.turn(3));
		direction.set(direction.turn(2));
		assertEquals(1, direction.dx);
		assertEquals(0, direction.dy);
		assertEquals(1, direction.index());
		direction.set(direction.turn(1));
		assertEquals(0, direction.dx);
		assertEquals(1, direction.dy);
	}

	@Test
	public void vectorRotatesTowardsPositiveYAndKeepsZeroOnNormalize() {
		// Heading 90 degrees turns forward (0, -1) into (sin 90, -cos 90) = (1, 0).
		Vector2 forward = new Vector2(0, -1).rotate(90);
		assertEquals(1, forward.x, 1e-6f);
		assertEquals(0, forward.y, 1e-6f);
		// A zero vector stays zero when normalised instead of becoming NaN.
		Vector2 zero = new Vector2().rotate(45).normalize();
		assertEquals(0, zero.x, 0);
		assertEquals(0, zero.y, 0);
		// (3, 4) has length 5; after normalising it is 1.
		assertEquals(1, new Vector2(3, 4).normalize().length(), 1e-6f);
	}
}
