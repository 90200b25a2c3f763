package com.obvora.drdriving;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * The screen's text. The strings added during a frame are painted with android.graphics into one
 * bitmap that holds the 800 x 480 UI frame at its top left, uploaded as a texture when they
 * differ from the last frame's, and drawn over the screen as one quad.
 */
class TextOverlay {
	/**
	 * Powers of two, the size a GL ES 1 texture needs, and large enough to hold the 800 x 480 UI
	 * frame. The quad covers the whole bitmap.
	 */
	static final int WIDTH = 1024;
	static final int HEIGHT = 512;

	// what this frame shows, and what the texture holds
	final List<String> texts = new ArrayList<String>();
	/**
	 * Each added string with its place and size. draw() compares this with shownKey to decide
	 * whether the bitmap is repainted and uploaded again.
	 */
	private final StringBuilder key = new StringBuilder();
	private String shownKey = null;
	private final List<float[]> places = new ArrayList<float[]>();

	private final Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
	private final Canvas canvas = new Canvas(bitmap);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final FloatBuffer vertices;
	private final int[] textureId = new int[1];

	TextOverlay() {
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(2, 1, 1, Color.BLACK);
		// x, y, u, v of a quad from the frame's top left, y up as the UI projection has it
		float top = GameScreen.UI_HEIGHT;
		// The top edge sits at top and the bottom edge HEIGHT below it, so bitmap row r lands at
		// UI y = top - r. v runs from 0 at the top row to 1 at the bottom row.
		float[] quad = { 0, top, 0, 0, WIDTH, top, 1, 0, 0, top - HEIGHT, 0, 1, WIDTH, top - HEIGHT, 1, 1 };
		vertices = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(quad).flip();
	}

	void begin() {
		texts.clear();
		places.clear();
		key.setLength(0);
	}

	/**
	 * x and y are in UI pixels from the top left; align is -1 left, 0 centre, 1 right of x; the text's
	 * middle sits at y.
	 */
	void add(String text, float x, float y, float size, int align) {
		texts.add(text);
		places.add(new float[] { x, y, size, align });
		key.append(text).append('|').append(x).append(',').append(y).append(',').append(size).append('\n');
	}

	/** Forgets the texture, as after a lost GL context. */
	void invalidate() {
		// Zero means no texture yet, and draw() then generates a new one.
		textureId[0] = 0;
		shownKey = null;
	}

	void draw(GL10 gl) {
		if (textureId[0] == 0) {
			gl.glGenTextures(1, textureId, 0);
			// A fresh texture holds no image, so the key is cleared to force the upload below.
			shownKey = null;
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId[0]);
		String now = key.toString();
		if (!now.equals(shownKey)) {
			shownKey = now;
			bitmap.eraseColor(Color.TRANSPARENT);
			for (int i = 0; i < texts.size(); i++) {
				float[] p = places.get(i);
				paint.setTextSize(p[2]);
				paint.setTextAlign(p[3] < 0 ? Paint.Align.LEFT : p[3] > 0 ? Paint.Align.RIGHT : Paint.Align.CENTER);
				// drawText places the baseline, so the text is moved down by 0.35 of its size to
				// put its middle near y. Size 20 at y 100 draws the baseline at 107.
				canvas.drawText(texts.get(i), p[0], p[1] + p[2] * 0.35f, paint);
			}
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertices.position(0);
		// Stride 16 bytes covers x, y, u and v. The texture coordinates start two floats in.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertices);
		vertices.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}
}
