package com.obvora.drdriving.objects;

/**
 * One entry of CarCatalog: the fixed figures of a car model.
 */
public class CarSpec {

	public int bodyType;
	// acceleration, brake, grip, fuel, comfort and the sixth upgrade slot
	public final int[] baseStats = new int[6];
	public float halfLength;
	public float halfWidth;
	public float pivotOffset;
	// the driver's eye: eyeHeight up, and eyeForward times pivotOffset ahead of the body's centre
	public float eyeHeight;
	// degrees turned per unit driven at steering 1
	public float turnRate;
	/**
	 * A factor, not a distance: 0.5 with pivotOffset 2 puts the eye 1 unit ahead of the centre.
	 */
	public float eyeForward;
	public int upgradeCost;
	// below 0 costs coins, above 0 costs gold, 0 is free
	public int price;
	public String name;

	/**
	 * Set only by setDimensions. set() leaves these four untouched.
	 */
	public float wheelRadius;
	public float frontAxle;
	public float rearAxle;
	public float wheelWidth;

	/**
	 * s0 to s5 fill baseStats in order. Each call replaces every other field.
	 */
	public void set(int bodyType, int s0, int s1, int s2, int s3, int s4, int s5, float halfLength,
			float halfWidth, float pivotOffset, float eyeHeight, float turnRate, float eyeForward,
			int upgradeCost, int price, String name) {
		this.bodyType = bodyType;
		baseStats[0] = s0;
		baseStats[1] = s1;
		baseStats[2] = s2;
		baseStats[3] = s3;
		baseStats[4] = s4;
		baseStats[5] = s5;
		this.halfLength = halfLength;
		this.halfWidth = halfWidth;
		this.pivotOffset = pivotOffset;
		this.eyeHeight = eyeHeight;
		this.turnRate = turnRate;
		this.eyeForward = eyeForward;
		this.upgradeCost = upgradeCost;
		this.price = price;
		this.name = name;
	}

	public void setDimensions(float wheelRadius, float frontAxle, float rearAxle, float wheelWidth) {
		this.wheelRadius = wheelRadius;
		this.frontAxle = frontAxle;
		this.rearAxle = rearAxle;
		this.wheelWidth = wheelWidth;
	}
}
