package com.obvora.drdriving.crypto;

/**
 * Holds one entry's flags and numbers, where -1 marks an unset number.
 */
public class Slot {
	public boolean used;	
	public String tag;
	public String label;
	public int group;
	public int rank;
	public int level;

	public Slot(){
		clear();
	}

	public void clear(){
		used = false;
		this.label = "";
		this.tag = "";
		group = -1;
		rank = -1;
		level = -1;
	}

	public void set(boolean used, int group, int rank, int level) {
		// Clearing first resets tag and label to empty on every set.
		clear();
		this.used = used;
		this.group = group;
		this.rank = rank;
		this.level = level;
	}

}
