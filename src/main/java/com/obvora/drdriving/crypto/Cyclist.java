/*
 * Holds a cyclist's position, starting at x -130.
 */
package com.obvora.drdriving.crypto;

public class Cyclist {
	public float posX;
	public float posY;	
	
	public Cyclist(){
		posX = -130;	
	}
}
