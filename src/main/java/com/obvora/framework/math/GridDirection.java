package com.obvora.framework.math;

/**
 * One of the four road directions as a grid step (dx, dy). Index 0 is (0,-1), 1 is (1,0), 2 is
 * (0,1) and 3 is (-1,0): the heading is index * 90 degrees and forward is (sin, -cos).
 */
public class GridDirection {
	private static final int[] STEP_X = { 0, 1, 0, -1 };
	private static final int[] STEP_Y = { -1, 0, 1, 0 };
	public int dx;
	public int dy;

	public GridDirection() {
		set(0);
	}

	/**
	 * index must be 0 to 3, or the array lookup throws.
	 */
	public void set(int index) {
		dx = STEP_X[index];
		dy = STEP_Y[index];
	}

	public void set(GridDirection other) {
		dx = other.dx;
		dy = other.dy;
	}

	public int index() {
		// Only the signs are read, so a step not in the table still maps: (0, 0) gives 3.
		return dy < 0 ? 0 : dx > 0 ? 1 : dy > 0 ? 2 : 3;
	}

	/** The index plan quarter turns on from this one, in index order (3 turns 1 to 0). */
	public int turn(int plan) {
		// plan must not be negative, since Java's % keeps the sign. Index 3 plus 1 wraps to 0, but
		// index 0 plus -1 gives -1.
		return (index() + plan) % 4;
	}
}
