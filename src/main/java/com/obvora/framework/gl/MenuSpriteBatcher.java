package com.obvora.framework.gl;

/** The batch for the menu texture. */
public class MenuSpriteBatcher extends SpriteBatcher {
	public MenuSpriteBatcher(Texture texture) {
		// Up to 200 sprites per draw call. Any more make drawSprite flush early.
		super(200, texture);
	}
}
