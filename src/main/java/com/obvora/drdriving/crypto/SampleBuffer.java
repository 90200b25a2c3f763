package com.obvora.drdriving.crypto;

/**
 * Six values start at 10 with zero weights; index starts at 0.
 */
public class SampleBuffer {
	public float[] values;
	public float[] weights;
	public int index = 0;

	public SampleBuffer(){
		values = new float[6];
		weights = new float[6];
		index = 0;
		
		for (int i = 0; i < 6; i++){
			values[i] = 10;
			weights[i] = 0;
		}
	}
}
