package com.obvora.drdriving.crypto;

/**
 * Ring of 50 points where head marks the newest point.
 */
public class TrailBuffer {
	public final Vec3[] points; 
	int head;

	public TrailBuffer(){
		points = new Vec3[50];
		for (int i = 0; i < 50; i++){
			points[i] = new Vec3();
		}
	}

	public void clear(){
		head = 0;
		for (int i = 0; i < points.length; i++){
			points[i].x = 0;
			points[i].y = 0;
			points[i].z  = 0;
		}
	}

	public void push(float x, float y, float z){
		// head moves before the write, so the first push after clear fills index 1, and index 0 is
		// filled only after a wrap.
		head++;
		if (head > points.length - 1){
			head = 0;
		}

		points[head].x = x;
		points[head].y = y;
		points[head].z  = z;
	}

}
