/*
 * Holds the eye, target and up vectors, which callers move through the getters, and applies them
 * through setMatrices. setMatrices sets the viewport, loads a fresh perspective projection and
 * then a fresh look-at modelview matrix. Anything drawn after it in modelview mode is therefore
 * placed relative to this camera.
 */
package com.obvora.framework.gl;

import android.opengl.GLU;
import com.obvora.drdriving.crypto.Vec3;
import javax.microedition.khronos.opengles.GL10;

/** A perspective camera with its own viewport; eye, target and up start on the y axis. */
public class Camera {
	final Vec3 position = new Vec3();
	final Vec3 lookAt = new Vec3();
	final Vec3 up = new Vec3();
	final float fieldOfView, aspectRatio, near, far;
	final int viewportX, viewportY, viewportWidth, viewportHeight;
	/**
	 * Public, and setMatrices does not read it.
	 */
	public float distance;

	public Camera(float fieldOfView, float aspectRatio, float near, float far, int viewportX, int viewportY,
			int viewportWidth, int viewportHeight, float eyeHeight, float lookAtHeight, float distance) {
		this.fieldOfView = fieldOfView;
		this.aspectRatio = aspectRatio;
		this.near = near;
		this.far = far;
		this.viewportX = viewportX;
		this.viewportY = viewportY;
		this.viewportWidth = viewportWidth;
		this.viewportHeight = viewportHeight;
		this.distance = distance;
		position.set(0, eyeHeight, 0);
		lookAt.set(0, lookAtHeight, 0);
		up.set(0, 1, 0);
	}

	public Vec3 getPosition() {
		return position;
	}

	public Vec3 getLookAt() {
		return lookAt;
	}

	public Vec3 getUp() {
		return up;
	}

	public void setMatrices(GL10 gl) {
		// The viewport is set first, so a camera that covers part of the screen draws only there.
		gl.glViewport(viewportX, viewportY, viewportWidth, viewportHeight);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, fieldOfView, aspectRatio, near, far);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, position.x, position.y, position.z, lookAt.x, lookAt.y, lookAt.z, up.x, up.y, up.z);
	}
}
