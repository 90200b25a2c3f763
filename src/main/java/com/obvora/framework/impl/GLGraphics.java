/*
 * Shares the renderer's GL object and the view's size. vboSupported starts false, and Mesh reads
 * it to choose between buffer objects and client arrays.
 */
package com.obvora.framework.impl;

import android.opengl.GLSurfaceView;
import javax.microedition.khronos.opengles.GL10;

public class GLGraphics {
	final GLSurfaceView glView;
	GL10 gl;
	public boolean vboSupported;

	GLGraphics(GLSurfaceView glView) {
		this.glView = glView;
	}

	public GL10 getGL() {
		return gl;
	}

	void setGL(GL10 gl) {
		this.gl = gl;
	}

	public int getWidth() {
		return glView.getWidth();
	}

	public int getHeight() {
		return glView.getHeight();
	}
}
