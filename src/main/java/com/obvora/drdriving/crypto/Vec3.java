package com.obvora.drdriving.crypto;

public class Vec3 {
	public float x;
	public float y;
	public float z;
}
