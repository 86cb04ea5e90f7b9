/*
 * Exposes a shape's vertex, texture-coordinate and color buffers and its vertex count for drawing.
 */
package com.brisato.adx.graphics;

import java.nio.FloatBuffer;

public interface INRect {
	public FloatBuffer getColorBuffer();
	
	public FloatBuffer getVertexBuffer();
	
	public FloatBuffer getTexCoorBuffer();
	
	public int getVCount();
}
