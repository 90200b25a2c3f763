package com.obvora.drdriving.crypto;

import java.util.Random;

public class TrafficGen {	
	public int state;
	public final byte[] pattern = new byte[20];
	public final byte[] lane = new byte[40];
	public final Random rand = new Random();
	private int state2 = -1;
	private int prevState = -1; 
	private int prevState2 = -1;


	public TrafficGen () {

	}

	public void generate() {

		int i;
		byte dir;
		int s = 0;		
		int c = 0;
		boolean ch = false;
		int prev = 0;
		int prev2 = 2;

		int bias = 6;
		if (state == 0)
			bias = 6;
		else
			bias = 5;
		if (state == 1)
			bias = 9;
		else if (state == 5)
			bias = 2;
		else if (state == 6)
			bias = 6;
			
		for (i = 0; i < pattern.length; i++){
			do {
				dir = (byte) rand.nextInt(4);

				if (state == 1 || state == 8) {
					dir = 0;
					break;
				}
				else if (state == 5){
					if (dir == 0 || dir == 2)
						continue;
				}							
				else if (state == 4){
					if (s >= bias){
						if (dir == 0 || dir == 2)
							continue;
					}
				} 													
				ch = (prev == dir);
				ch |= (dir == 2 && (c != 0 || prev2 == 2 || state == 5 || state == 2));
				if ( ch == true )
					continue;
				break;
			} while (true);

			prev2 = prev;
			prev = dir;
			pattern[i] = dir;
			if (dir == 2)
				c++;


			s++;
		}
		
		c = rand.nextInt(3);
		s = 0;
		for (i = 0; i < lane.length; i++){
			lane[i] = (byte) c;
			c++;

			s = rand.nextInt(2);
			c = (c + s) % 3;
		}

	}

	public void advance(int s){
		int m = s;
		do {
			m++;
			m += rand.nextInt(8);
			m = m % 9;
		} while (
				m == s 
				|| m == prevState2  
				|| m == state2
				|| m == prevState 
				|| m == 3
				|| m == 4 
				); 

		state2 = prevState2;
		prevState2 = prevState;
		prevState = state;
		state = m;
		generate();
	}

}
