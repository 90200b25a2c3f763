package com.obvora.drdriving.crypto;

/**
 * Runs a one-second fade once start is called.
 */
public class FadeEffect {
	public boolean active = false;
	public float level; 
	public float offset;
	private float time; 

	public FadeEffect(){

	}
	
	public void start(){
		active = true;
		time = 0;
	}
	
	public void update(float dt){
		float t;
		if (active == true){
			time += dt;
			if (time > 1f)
				active = false;
			else {
				// Level falls from 120 to 20; offset bottoms out at 0.9 s, for example at 0.5 s
				// level is 70 and offset 320.
				level = 120 - (time * 100f);
				t = time - .9f;
				offset = 2000f * (t * t);
			}
		}
	}
}
