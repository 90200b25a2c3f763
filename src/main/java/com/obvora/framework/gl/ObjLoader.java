/*
 * Builds a Mesh from an asset .obj in one pass. Positions, texture coordinates and normals are
 * stored in file order, and each face corner looks up all three by 1-based index and adds them to
 * a list of corners. The corners are then flattened into x, y, z, u, v, nx, ny, nz runs, the
 * layout Mesh expects. A face can only refer to v, vt and vn lines that come before it.
 */
package com.obvora.framework.gl;

import com.obvora.framework.impl.GLGame;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** Reads the v, vt, vn and triangle "f a/b/c a/b/c a/b/c" lines of an asset .obj; other lines are skipped. */
public class ObjLoader {

	public static Mesh load(GLGame game, String file) {
		List<float[]> positions = new ArrayList<>();
		List<float[]> texCoords = new ArrayList<>();
		List<float[]> normals = new ArrayList<>();
		List<float[]> corners = new ArrayList<>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(game.getAssets().open(file)))) {
			for (String line; (line = reader.readLine()) != null;) {
				// Trimming first stops leading spaces from producing an empty first token; a blank
				// line gives one empty token that matches no keyword.
				String[] parts = line.trim().split("\\s+");
				if (parts[0].equals("v")) {
					positions.add(numbers(parts, 3));
				} else if (parts[0].equals("vt")) {
					float[] texCoord = numbers(parts, 2);
					// .obj counts v from the bottom, a bitmap texture from the top
					texCoord[1] = 1 - texCoord[1];
					texCoords.add(texCoord);
				} else if (parts[0].equals("vn")) {
					normals.add(numbers(parts, 3));
				} else if (parts[0].equals("f")) {
					// Only the first three corners are read, so faces must be triangles, and each
					// corner needs all three indices in v/vt/vn form.
					for (int i = 1; i <= 3; i++) {
						String[] index = parts[i].split("/");
						corners.add(positions.get(Integer.parseInt(index[0]) - 1));
						corners.add(texCoords.get(Integer.parseInt(index[1]) - 1));
						corners.add(normals.get(Integer.parseInt(index[2]) - 1));
					}
				}
			}
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load model '" + file + "'", e);
		}
		// Each corner added arrays of 3, 2 and 3 floats, so corners/3 vertices of 8 floats fill
		// the array exactly.
		float[] vertexData = new float[corners.size() / 3 * 8];
		int n = 0;
		for (float[] values : corners) {
			System.arraycopy(values, 0, vertexData, n, values.length);
			n += values.length;
		}
		return new Mesh(game.getGLGraphics(), vertexData);
	}

	private static float[] numbers(String[] parts, int count) {
		float[] values = new float[count];
		for (int i = 0; i < count; i++)
			values[i] = Float.parseFloat(parts[i + 1]);
		return values;
	}
}
