package com.obvora.drdriving.crypto;

/**
 * Runs a half-second sideways arc once start is called.
 */
public class SideEffect {
	public boolean active = false;
	public float dx; public float dy;
	private float time;

	public SideEffect(){

	}
	
	public void start(){
		active = true;
		time = 0;
	}
	
	public void update(float dt){
		float t;
		if (active == true){
			time += dt;
			if (time > 0.5f)
				active = false;
			else {
				// dx goes from -100 to 0; dy starts at 150 and is lowest, -120, at 0.3 s.
				dx = -100 + (200 * time);
				t = time - 0.3f;
				dy = 3000f * (t * t) - 120f;
			}
		}
	}
}
