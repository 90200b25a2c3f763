/*
 * Copies a flat float array into a direct buffer once; drawing is then bind, draw, unbind in that
 * order. bind enables the position, texture and normal arrays and points them either at byte
 * offsets in a buffer object or at positions in the client buffer. unbind disables them again, so
 * later client-array drawing does not get this mesh's pointers.
 */
package com.obvora.framework.gl;

import com.obvora.framework.impl.GLGraphics;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * Triangles with x, y, z, u, v, nx, ny, nz per vertex. Drawn from a vertex buffer object when
 * vboSupported, else from client vertex arrays. The buffer object is made on the first bind and
 * again after dispose(), so a mesh survives a lost GL context.
 */
public class Mesh {
	/**
	 * Eight floats of four bytes each make 32 bytes per vertex. Position, texture coordinates and
	 * normal start at byte offsets 0, 12 and 20.
	 */
	static final int STRIDE = 8 * 4;
	final GLGraphics glGraphics;
	final FloatBuffer vertices;
	public final int vertexCount;
	int bufferId;

	Mesh(GLGraphics glGraphics, float[] vertexData) {
		this.glGraphics = glGraphics;
		// Integer division: floats short of a full vertex are not counted, so 50 floats give 6
		// vertices.
		this.vertexCount = vertexData.length / 8;
		this.vertices = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		vertices.put(vertexData).flip();
	}

	public void bind() {
		GL10 gl = glGraphics.getGL();
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		if (glGraphics.vboSupported) {
			GL11 gl11 = (GL11) gl;
			// 0 means there is no buffer object yet, either because none was made or because
			// dispose() dropped it.
			if (bufferId == 0) {
				int[] bufferIds = new int[1];
				gl11.glGenBuffers(1, bufferIds, 0);
				bufferId = bufferIds[0];
				gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
				// glBufferData reads from the buffer's position, so the buffer must be rewound
				// first.
				vertices.position(0);
				gl11.glBufferData(GL11.GL_ARRAY_BUFFER, vertexCount * STRIDE, vertices, GL11.GL_STATIC_DRAW);
			}
			gl11.glBindBuffer(GL11.GL_ARRAY_BUFFER, bufferId);
			gl11.glVertexPointer(3, GL10.GL_FLOAT, STRIDE, 0);
			gl11.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, 12);
			gl11.glNormalPointer(GL10.GL_FLOAT, STRIDE, 20);
		} else {
			// Float positions 0, 3 and 5 match the byte offsets 0, 12 and 20 used in the
			// buffer-object path.
			vertices.position(0);
			gl.glVertexPointer(3, GL10.GL_FLOAT, STRIDE, vertices);
			vertices.position(3);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, STRIDE, vertices);
			vertices.position(5);
			gl.glNormalPointer(GL10.GL_FLOAT, STRIDE, vertices);
		}
	}

	public void draw() {
		glGraphics.getGL().glDrawArrays(GL10.GL_TRIANGLES, 0, vertexCount);
	}

	public void unbind() {
		GL10 gl = glGraphics.getGL();
		if (glGraphics.vboSupported)
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
	}

	public void dispose() {
		if (bufferId != 0) {
			((GL11) glGraphics.getGL()).glDeleteBuffers(1, new int[] { bufferId }, 0);
			bufferId = 0;
		}
	}
}
