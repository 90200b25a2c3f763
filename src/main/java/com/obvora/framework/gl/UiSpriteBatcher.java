package com.obvora.framework.gl;

/** The batch for the ui texture. */
public class UiSpriteBatcher extends SpriteBatcher {
	public UiSpriteBatcher(Texture texture) {
		// Up to 300 sprites per draw call before drawSprite flushes.
		super(300, texture);
	}
}
