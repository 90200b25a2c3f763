package com.obvora.drdriving.crypto;

/**
 * Holds an obstacle's position, starting at x -340.
 */
public class Obstacle {
	public float posX;
	public float posY;
	
	public Obstacle(){
		posX = -340;
	}
}
