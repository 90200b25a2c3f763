package com.obvora.drdriving.crypto;

/**
 * Holds a pedestrian's position, starting at x -130.
 */
public class Pedestrian {
	public float posX;
	public float posY;	
	
	public Pedestrian(){
		posX = -130;	
	}
}
