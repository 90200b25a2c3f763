package com.obvora.drdriving.crypto;

/**
 * Runs a two-second jump once start is called.
 */
public class JumpEffect {
	public boolean active = false;
	public float peak; 
	public int kind;
	private float time; 
	public float offset; 

	public JumpEffect(){

	}
	
	public void start(){
		active = true;
		time = 0;
	}
	
	public void update(float dt){
		float t;
		if (active == true){
			time += dt;
			if (time > 2.00f)
				active = false;
			else if (time > .500f)
				offset = 0;
			else {
				// Offset starts at 300, drops to -20 at 0.4 s and reaches exactly 0 at 0.5 s, then
				// holds there until the jump ends.
				t = time - 0.4f;
				offset = 2000f * (t * t) - 20f;
			}
		}
	}
}
