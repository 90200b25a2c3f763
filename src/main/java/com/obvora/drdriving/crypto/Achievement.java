package com.obvora.drdriving.crypto;

/**
 * One tier of an achievement. Every field is fixed at construction.
 */
public class Achievement {
	public final int index;
	// tiers of one stat share a group
	public final int group;
	public final int target;
	public final int reward;
	// the Play Games id and the label shown in the game
	public final String name;
	public final String englishName;

	public Achievement(int index, int group, int target, int reward, String name, String englishName) {
		this.index = index;
		this.group = group;
		this.target = target;
		this.reward = reward;
		this.name = name;
		this.englishName = englishName;
	}
}
