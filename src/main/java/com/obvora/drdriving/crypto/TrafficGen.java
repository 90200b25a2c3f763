package com.obvora.drdriving.crypto;

import java.util.Random;

/**
 * Produces random turn and lane sequences for the current mode. advance picks a new mode that is
 * not among the last three, then regenerates.
 */
public class TrafficGen {	
	public int mode;
	public final byte[] turns = new byte[20];
	public final byte[] lanes = new byte[40];
	public final Random rand = new Random();
	private int prevMode3 = -1;
	private int prevMode = -1; 
	private int prevMode2 = -1;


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

		// bias is 9 for mode 1, 2 for mode 5, 6 for modes 0 and 6, and 5 otherwise; only mode 4
		// reads it.
		int bias = 6;
		if (mode == 0)
			bias = 6;
		else
			bias = 5;
		if (mode == 1)
			bias = 9;
		else if (mode == 5)
			bias = 2;
		else if (mode == 6)
			bias = 6;
			
		for (i = 0; i < turns.length; i++){
			do {
				dir = (byte) rand.nextInt(4);

				// Modes 1 and 8 make every turn 0 and skip the checks below.
				if (mode == 1 || mode == 8) {
					dir = 0;
					break;
				}
				else if (mode == 5){
					if (dir == 0 || dir == 2)
						continue;
				}							
				else if (mode == 4){
					if (s >= bias){
						if (dir == 0 || dir == 2)
							continue;
					}
				} 													
				ch = (prev == dir);
				// A turn never repeats the previous one, and 2 appears at most once; because prev2
				// starts at 2, turns[0] is never 2.
				ch |= (dir == 2 && (c != 0 || prev2 == 2 || mode == 5 || mode == 2));
				if ( ch == true )
					continue;
				break;
			} while (true);

			prev2 = prev;
			prev = dir;
			turns[i] = dir;
			if (dir == 2)
				c++;


			s++;
		}
		
		c = rand.nextInt(3);
		s = 0;
		// Each step moves the lane 1 or 2 places mod 3, so neighbouring lanes always differ.
		for (i = 0; i < lanes.length; i++){
			lanes[i] = (byte) c;
			c++;

			s = rand.nextInt(2);
			c = (c + s) % 3;
		}

	}

	/**
	 * m = (m + 1 + r) % 9 can never equal s; modes 3 and 4 and the last three modes are also
	 * excluded, leaving at least three choices.
	 */
	public void advance(int s){
		int m = s;
		do {
			m++;
			m += rand.nextInt(8);
			m = m % 9;
		} while (
				m == s 
				|| m == prevMode2  
				|| m == prevMode3
				|| m == prevMode 
				|| m == 3
				|| m == 4 
				); 

		prevMode3 = prevMode2;
		prevMode2 = prevMode;
		prevMode = mode;
		mode = m;
		generate();
	}

}
