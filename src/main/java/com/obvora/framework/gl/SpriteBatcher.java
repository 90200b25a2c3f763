/*
 * beginBatch binds a texture and empties the batch. Each drawSprite rotates four corners into a
 * float array. endBatch copies the used part into a direct buffer and draws it with the
 * precomputed indices. A batch that reaches maxSprites is drawn and emptied inside drawSprite, so
 * any number of sprites fits, spread over several draw calls with the texture still bound.
 */
package com.obvora.framework.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import javax.microedition.khronos.opengles.GL10;

/**
 * Collects sprites (x, y, u, v per corner, y up) between beginBatch and endBatch and draws them
 * with one indexed triangle call.
 */
public class SpriteBatcher {
	final Texture texture;
	final int maxSprites;
	final float[] verticesBuffer;
	final FloatBuffer vertices;
	final ShortBuffer indices;
	int bufferIndex;
	int numSprites;

	public SpriteBatcher(int maxSprites, Texture texture) {
		this.texture = texture;
		this.maxSprites = maxSprites;
		// Four corners of four floats per sprite.
		this.verticesBuffer = new float[maxSprites * 4 * 4];
		this.vertices = ByteBuffer.allocateDirect(verticesBuffer.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		this.indices = ByteBuffer.allocateDirect(maxSprites * 6 * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		// Sprite i uses vertices 4i to 4i+3 in two triangles, 0,1,2 and 2,3,0; the second sprite,
		// for example, gets 4,5,6,6,7,4.
		for (int i = 0, j = 0; i < maxSprites; i++, j += 4) {
			indices.put(new short[] { (short) j, (short) (j + 1), (short) (j + 2), (short) (j + 2), (short) (j + 3), (short) j });
		}
		indices.flip();
	}

	public void beginBatch() {
		beginBatch(texture);
	}

	/**
	 * Only binds and resets the counters; sprites added since the last endBatch are discarded.
	 */
	public void beginBatch(Texture texture) {
		texture.bind();
		numSprites = 0;
		bufferIndex = 0;
	}

	public void endBatch() {
		GL10 gl = texture.glGraphics.getGL();
		// clear() rewinds before the copy, and only this batch's bufferIndex floats are copied.
		vertices.clear();
		vertices.put(verticesBuffer, 0, bufferIndex);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertices);
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertices);
		indices.position(0);
		// Six indices per sprite; index slots beyond numSprites are not read.
		gl.glDrawElements(GL10.GL_TRIANGLES, numSprites * 6, GL10.GL_UNSIGNED_SHORT, indices);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		numSprites = 0;
		bufferIndex = 0;
	}

	/** Draws the region centred on (x, y). */
	public void drawSprite(float x, float y, float width, float height, TextureRegion region) {
		drawSprite(x, y, width, height, 0, region);
	}

	/** Draws the region centred on (x, y), turned counter-clockwise by angle degrees. */
	public void drawSprite(float x, float y, float width, float height, float angle, TextureRegion region) {
		// A full batch is drawn and emptied first; the texture stays bound, so the next sprites
		// keep drawing with it.
		if (numSprites == maxSprites)
			endBatch();
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		// The corner offsets are rotated by the usual 2D rotation; at angle 90, the offset (w/2,
		// 0) becomes (0, w/2).
		float cos = (float) Math.cos(Math.toRadians(angle));
		float sin = (float) Math.sin(Math.toRadians(angle));
		// Corners go counter-clockwise from bottom left. The bottom edge takes v2 because v grows
		// downward in the texture while y grows upward.
		corner(x, y, -halfWidth, -halfHeight, cos, sin, region.u1, region.v2);
		corner(x, y, halfWidth, -halfHeight, cos, sin, region.u2, region.v2);
		corner(x, y, halfWidth, halfHeight, cos, sin, region.u2, region.v1);
		corner(x, y, -halfWidth, halfHeight, cos, sin, region.u1, region.v1);
		numSprites++;
	}

	private void corner(float x, float y, float offsetX, float offsetY, float cos, float sin, float u, float v) {
		verticesBuffer[bufferIndex++] = x + offsetX * cos - offsetY * sin;
		verticesBuffer[bufferIndex++] = y + offsetX * sin + offsetY * cos;
		verticesBuffer[bufferIndex++] = u;
		verticesBuffer[bufferIndex++] = v;
	}
}
