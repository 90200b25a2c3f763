package com.obvora.drdriving.objects;

/**
 * One entry of CarCatalog: the fixed figures of a car model.
 */
public class CarSpec {

	public int bodyType;
	// turn, brake, top speed, fuel, comfort and the sixth upgrade slot
	public final int[] baseStats = new int[6];
	public float axleOffset;
	public float wheelSpacing;
	public float pivotOffset;
	public float rearScale;
	public float wheelbase;
	public float frontScale;
	public int upgradeCost;
	// below 0 costs coins, above 0 costs gold, 0 is free
	public int price;
	public String name;

	// wheel radius, front and rear axle offsets, wheel width
	public float mass;
	public float frontHalfWidth;
	public float rearHalfWidth;
	public float roofHeight;

	public void set(int bodyType, int s0, int s1, int s2, int s3, int s4, int s5, float axleOffset,
			float wheelSpacing, float pivotOffset, float rearScale, float wheelbase, float frontScale,
			int upgradeCost, int price, String name) {
		this.bodyType = bodyType;
		baseStats[0] = s0;
		baseStats[1] = s1;
		baseStats[2] = s2;
		baseStats[3] = s3;
		baseStats[4] = s4;
		baseStats[5] = s5;
		this.axleOffset = axleOffset;
		this.wheelSpacing = wheelSpacing;
		this.pivotOffset = pivotOffset;
		this.rearScale = rearScale;
		this.wheelbase = wheelbase;
		this.frontScale = frontScale;
		this.upgradeCost = upgradeCost;
		this.price = price;
		this.name = name;
	}

	public void setDimensions(float mass, float frontHalfWidth, float rearHalfWidth, float roofHeight) {
		this.mass = mass;
		this.frontHalfWidth = frontHalfWidth;
		this.rearHalfWidth = rearHalfWidth;
		this.roofHeight = roofHeight;
	}
}
