// Stand-in for the device's OpenGL ES driver (GL10 and GL11 of javax.microedition.khronos.opengles); the host has no GL.
package org.khronos.standin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * A GL10 that is also a GL11. It draws nothing; glGenTextures and glGenBuffers hand out
 * increasing ids, glGetString answers the version, renderer and extensions of a GLES 1.1 driver
 * with buffer objects, and every other call returns 0, false or null.
 */
public final class GLStandIn implements InvocationHandler {
	private int nextId = 1;

	private GLStandIn() {
	}

	public static GL10 create() {
		return (GL10) Proxy.newProxyInstance(GLStandIn.class.getClassLoader(), new Class<?>[] { GL10.class, GL11.class },
				new GLStandIn());
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) {
		switch (method.getName()) {
		case "glGenTextures":
		case "glGenBuffers":
			// IntBuffer overloads stay unfilled here; a real driver writes ids into them.
			if (args[1] instanceof int[]) {
				int[] ids = (int[]) args[1];
				for (int i = 0; i < (Integer) args[0]; i++)
					ids[(Integer) args[2] + i] = nextId++;
			}
			return null;
		case "glGetString":
			switch ((Integer) args[0]) {
			case GL10.GL_VERSION:
				return "OpenGL ES-CM 1.1";
			case GL10.GL_RENDERER:
				return "GL stand-in";
			case GL10.GL_EXTENSIONS:
				return "GL_ARB_vertex_buffer_object";
			default:
				return null;
			}
		case "toString":
			return "GL stand-in";
		case "hashCode":
			return System.identityHashCode(proxy);
		case "equals":
			return proxy == args[0];
		default:
			Class<?> type = method.getReturnType();
			return type == int.class ? (Object) 0 : type == boolean.class ? (Object) false : null;
		}
	}
}
