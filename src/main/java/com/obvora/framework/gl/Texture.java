/*
 * Loads an image asset into a GL texture when constructed, records its pixel size for
 * TextureRegion, and recycles the bitmap once it is uploaded. load generates a new texture name
 * each time, so dispose followed by reload gives a fresh id. needsReload marks the texture as
 * deleted until then. It uses the GL object that GLGraphics holds, so it can only load after a
 * surface has been created.
 */
package com.obvora.framework.gl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;
import com.obvora.framework.impl.GLGame;
import com.obvora.framework.impl.GLGraphics;
import java.io.IOException;
import java.io.InputStream;
import javax.microedition.khronos.opengles.GL10;

public class Texture {
	final GLGame game;
	final GLGraphics glGraphics;
	final String file;
	int textureId;
	public int width;
	public int height;
	public boolean needsReload;

	public Texture(GLGame game, String file) {
		this.game = game;
		this.glGraphics = game.getGLGraphics();
		this.file = file;
		load();
	}

	private void load() {
		GL10 gl = glGraphics.getGL();
		int[] textureIds = new int[1];
		gl.glGenTextures(1, textureIds, 0);
		textureId = textureIds[0];
		try (InputStream in = game.getAssets().open(file)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			// Bound only for the upload and the filter settings, then reset to 0 so the binding
			// afterwards is unchanged by this load.
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
			width = bitmap.getWidth();
			height = bitmap.getHeight();
			// The pixels are in GL now, and the size was read before recycling.
			bitmap.recycle();
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + file + "'", e);
		}
		needsReload = false;
	}

	/** Uploads the asset again into a new GL texture, after dispose() or a lost GL context. */
	public void reload() {
		load();
	}

	public void bind() {
		glGraphics.getGL().glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

	public void dispose() {
		GL10 gl = glGraphics.getGL();
		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
		gl.glDeleteTextures(1, new int[] { textureId }, 0);
		needsReload = true;
	}
}
