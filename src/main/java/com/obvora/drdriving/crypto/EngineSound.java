package com.obvora.drdriving.crypto;

/**
 * The chase camera's lagging heading: keeps the last few headings of the car with the time each
 * frame took, and answers the heading of some time ago.
 */
public class EngineSound {
	/**
	 * A ring of recent samples. weights holds each frame's dt, and index is the newest slot.
	 */
	final SampleBuffer samples = new SampleBuffer();

	public EngineSound(){
		reset();
	}

	// A weight below 0 marks a slot that holds no sample yet.
	public void reset(){
		samples.index = 0;
		for (int i = 0; i < samples.weights.length; i++)
			samples.weights[i] = -1;
	}

	public void update(float dt, float angle){
		// The oldest slot is overwritten once the ring is full.
		samples.index = (samples.index + 1) % samples.values.length;
		samples.values[samples.index] = angle;
		samples.weights[samples.index] = dt;
	}

	/**
	 * The heading seconds ago, turned the short way through 0/360 between two samples. Older than
	 * the samples go, it gives the oldest one.
	 */
	public float angleFor(float seconds){
		int n = samples.values.length;
		int i = samples.index;
		float time = 0;
		// At most n - 1 steps back from the newest sample, so the walk never wraps onto its
		// starting slot. weights[i] is the time between prev and i.
		for (int k = 1; k < n; k++){
			int prev = (i + n - 1) % n;
			if (samples.weights[i] < 0 || samples.weights[prev] < 0)
				break;
			float step = samples.weights[i];
			// step > 0 skips zero-length frames and keeps the division below defined.
			if (time + step >= seconds && step > 0){
				float diff = samples.values[prev] - samples.values[i];
				// Taken the short way round: newest 10 and older 350 give diff 340, which becomes
				// -20, so halfway back gives 0.
				if (diff > 180) diff -= 360;
				if (diff < -180) diff += 360;
				float angle = samples.values[i] + diff * (seconds - time) / step;
				if (angle < 0) angle += 360;
				if (angle >= 360) angle -= 360;
				return angle;
			}
			time += step;
			i = prev;
		}
		return samples.values[i];
	}
}
