/*
 * Holds one car's pose, its model's dimensions copied from CarCatalog, its motion vectors, and the
 * circles used for collision. spawn and loadModel copy a catalog row by index, so
 * CarCatalog.loadCars must run first. spawn also builds the circle offsets and calls updateShapes.
 * updateShapes reads centerX, centerY and angle, so it must be called again after any of them
 * change. collidesWithGrid tests the world-space circles against strips around multiples of 140
 * next to cellX and cellY.
 */
package com.obvora.drdriving.crypto;

import com.obvora.framework.math.Circle;
import com.obvora.framework.math.Vector2;

public class Car {

	/**
	 * Converts degrees to radians; spawn needs it because angle is kept in degrees.
	 */
	public static float degToRad = 0.017453292f;
	public static float radToDeg = 57.29578f;
	
	public float wheelRadius;
	public float posX;
	public float posY;
	public float angle;
	public float centerX;
	public float centerY;
	public float frontAxle;
	public float rearAxle;

	public float wheelWidth;
	public float wheelSpin;
	public float eyeForward = 1.1f;
	public float eyeHeight = 1.2f;
	public float wheelSpinRate;
	/**
	 * Distance from posX/posY to the rotation center along the heading; spawn places
	 * centerX/centerY this far out and updateShapes subtracts it back.
	 */
	public float pivotOffset;
	public float angularSpeed;
	public float turnRate;
	public float halfWidth;
	public String name;
	// what the multiplayer opponent reports of its car
	public float speed;
	public int rating;
	public int upgradeLevel;
	public boolean brakeLights;
	public int carIndex;
	public int count;
	public int stage;
	public int bodyType;
	/**
	 * Index of the multiple of 140 nearest posX (cellY does the same for posY), for example posX
	 * 300 gives 300/140 = 2.14, rounded to 2; only loadModel and spawn set it.
	 */
	public int cellX;
	public int cellY;
	public float progress;
	public float engineForce;
	/**
	 * Unrotated circle layouts relative to the car; shapes holds the same circles placed in the
	 * world by updateShapes, index for index.
	 */
	public final Circle[] shapeOffsets = new Circle[4];
	public final Circle[] shapes = new Circle[4];
	public final Circle headShape; 
	/**
	 * Scratch vector reused by each updateShapes call, so the method creates no objects.
	 */
	Vector2 rotation;
	public final Vector2 acceleration;
	public final Vector2 velocity;

	public Car(){
		for (int i = 0; i < shapeOffsets.length; i++){
			shapeOffsets[i] = new Circle();
			shapes[i] = new Circle();
		}
		headShape = new Circle();
		this.headShape.set(0, 0, 2.5f);
		rotation = new Vector2();
		acceleration = new Vector2();
		velocity = new Vector2();
	}

	/**
	 * Zeroes only the heading, spin and all circles; position, model data and velocity keep their
	 * values.
	 */
	public void reset(){
		angle = 0;
		angularSpeed = 0;
		for (int i = 0; i < 4; i++){
			shapeOffsets[i].set(0,0,0);
			shapes[i].set(0,0,0);
		}
	}

	public void loadModel(int ind){
		// Indexes above 27 are clamped, so the entries at 28 and 29 cannot be loaded here; a
		// negative index is not clamped and fails on the array.
		carIndex = (ind > 27) ? 27 : ind;
		cellX = Math.round(posX / 140);
		cellY = Math.round(posY / 140);
		wheelRadius = CarCatalog.cars[carIndex].wheelRadius;
		frontAxle = CarCatalog.cars[carIndex].frontAxle;
		rearAxle = CarCatalog.cars[carIndex].rearAxle;
		wheelWidth = CarCatalog.cars[carIndex].wheelWidth;
		wheelSpin = 0f;
		// Inverse of the wheel radius: a radius of 0.25 gives 200, and a zero radius gives
		// infinity.
		wheelSpinRate = (50f/wheelRadius);

		pivotOffset = CarCatalog.cars[carIndex].pivotOffset;
		turnRate = CarCatalog.cars[carIndex].turnRate;
		bodyType = CarCatalog.cars[carIndex].bodyType;
		eyeForward = CarCatalog.cars[carIndex].eyeForward;
		eyeHeight = CarCatalog.cars[carIndex].eyeHeight;		
	}

	/**
	 * Unlike loadModel, ind is used unclamped and must lie in 0..29; posX, posY and angle must be
	 * set here before centerX/centerY and the shapes are derived from them.
	 */
	public void spawn(int ind, float x, float y, float ang){
		carIndex = ind;
		posX = x;
		posY = y;
		cellX = Math.round(posX / 140);
		cellY = Math.round(posY / 140);
		angle = ang;
		wheelRadius = CarCatalog.cars[carIndex].wheelRadius;
		frontAxle = CarCatalog.cars[carIndex].frontAxle;
		rearAxle = CarCatalog.cars[carIndex].rearAxle;
		wheelWidth = CarCatalog.cars[carIndex].wheelWidth;
		wheelSpin = 0f;
		wheelSpinRate = (50f/wheelRadius);
		
		pivotOffset = CarCatalog.cars[carIndex].pivotOffset;
		turnRate = CarCatalog.cars[carIndex].turnRate;
		bodyType = CarCatalog.cars[carIndex].bodyType;
		eyeForward = CarCatalog.cars[carIndex].eyeForward;
		eyeHeight = CarCatalog.cars[carIndex].eyeHeight;
				
		// Radius of a circle around the whole body, for example half-length 2 and half-width 1
		// give sqrt(5) ≈ 2.24.
		float hyp = (float) Math.sqrt( 
				CarCatalog.cars[carIndex].halfLength * CarCatalog.cars[carIndex].halfLength + 
				CarCatalog.cars[carIndex].halfWidth * CarCatalog.cars[carIndex].halfWidth);
		this.shapeOffsets[0].set(0,0,hyp); 
		this.shapeOffsets[1].set(0,0,CarCatalog.cars[carIndex].halfWidth);
		// Two end circles of radius halfWidth sit halfLength - halfWidth from the middle, so their
		// far edges reach exactly ±halfLength; with 2 and 1 they sit at y = -1 and y = 1.
		this.shapeOffsets[2].set(0,CarCatalog.cars[carIndex].halfWidth - CarCatalog.cars[carIndex].halfLength,CarCatalog.cars[carIndex].halfWidth);
		this.shapeOffsets[3].set(0,CarCatalog.cars[carIndex].halfLength - CarCatalog.cars[carIndex].halfWidth,CarCatalog.cars[carIndex].halfWidth);
		halfWidth = CarCatalog.cars[carIndex].halfWidth;
		brakeLights = false;
		// At angle 0 this gives centerX = posX and centerY = posY + pivotOffset.
		this.centerX = posX - pivotOffset *	(float) Math.sin(degToRad * angle);
		this.centerY = posY + pivotOffset *	(float) Math.cos(degToRad * angle);

		this.updateShapes();
	}
	
	/**
	 * Each offset is shifted by -pivotOffset, rotated by angle and added to the center; at angle 0
	 * an offset of (0,0) lands on (posX, posY).
	 */
	public void updateShapes(){
		for (int i = 0; i < 4; i++){
			this.rotation.set(shapeOffsets[i].center.x, shapeOffsets[i].center.y - pivotOffset);
			this.rotation.rotate(angle);
			this.shapes[i].set(centerX + rotation.x, centerY + rotation.y, shapeOffsets[i].radius);
		}

		// The head circle always has radius 2.5 and uses offset (0,0), so it follows the same path
		// as the middle of the body.
		this.rotation.set(0, -pivotOffset);
		this.rotation.rotate(angle);
		this.headShape.set(centerX + rotation.x, centerY + rotation.y, 2.5f);
	}
	
	/**
	 * Returns false as soon as the bounding circle 0 lies strictly inside the 20-wide strip around
	 * x = cellX*140 or around y = cellY*140. Otherwise it returns true for the first of circles 1
	 * to 3 that lies in neither strip and is not inside the diamond around their crossing.
	 */
	public boolean collidesWithGrid(){
		// With cellX 1 the strip runs from 130 to 150, so a circle at x 140 with radius 5 (135 to
		// 145) counts as inside.
		if (shapes[0].center.x -shapes[0].radius > cellX*140 -10 && shapes[0].center.x +shapes[0].radius < cellX*140 +10 )
			return false;
		if (shapes[0].center.y -shapes[0].radius > cellY*140 -10 && shapes[0].center.y +shapes[0].radius < cellY*140 +10)
			return false;

		for (int i = 1; i < 4; i++){
			if (shapes[i].center.x -shapes[i].radius > cellX *140 -10 && shapes[i].center.x +shapes[i].radius < cellX *140 +10  )
				continue;
			if (shapes[i].center.y -shapes[i].radius > cellY *140 -10 && shapes[i].center.y +shapes[i].radius < cellY *140 +10  )
				continue;
			// Manhattan distance to the crossing point, shrunk by the radius, so larger circles
			// must sit closer to it to pass.
			if (Math.abs(shapes[i].center.x - cellX*140) + Math.abs(shapes[i].center.y - cellY*140) < 20 - shapes[i].radius)
				continue;
			return true;
		 }
		return false;
	}
}
