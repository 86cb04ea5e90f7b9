package com.brisato.adx.graphics;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * A w x h quad centred on the origin at z = 0, drawn as two triangles with a texture region
 * (u, v) to (u2, v2), v = 0 at the top, and white vertex colour.
 */
public class NTexureRect implements INRect {
	private static final int V_COUNT = 6;

	private NTexture texture;
	private float width, height;
	private float u = 0, v = 0, u2 = 1, v2 = 1;
	private final FloatBuffer vertexBuffer = newBuffer(V_COUNT * 3);
	private final FloatBuffer texCoorBuffer = newBuffer(V_COUNT * 2);
	private final FloatBuffer colorBuffer = newBuffer(V_COUNT * 4);

	public NTexureRect(Bitmap bitmap, float w, float h) {
		this(w, h);
		texture = new NTexture(bitmap);
	}

	public NTexureRect(float w, float h) {
		for (int i = 0; i < V_COUNT * 4; i++) {
			colorBuffer.put(i, 1f);
		}
		setSize(w, h);
		updateTexCoor();
	}

	private static FloatBuffer newBuffer(int floats) {
		return ByteBuffer.allocateDirect(floats * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public void setSize(float w, float h) {
		width = w;
		height = h;
		float x = w / 2, y = h / 2;
		vertexBuffer.position(0);
		vertexBuffer.put(new float[] {
				-x, y, 0, -x, -y, 0, x, -y, 0,
				-x, y, 0, x, -y, 0, x, y, 0 });
		vertexBuffer.position(0);
	}

	private void updateTexCoor() {
		texCoorBuffer.position(0);
		texCoorBuffer.put(new float[] { u, v, u, v2, u2, v2, u, v, u2, v2, u2, v });
		texCoorBuffer.position(0);
	}

	public void setU2V2(float u2, float v2) {
		setUVU2V2(u, v, u2, v2);
	}

	public void setUVU2V2(float u, float v, float u2, float v2) {
		this.u = u;
		this.v = v;
		this.u2 = u2;
		this.v2 = v2;
		updateTexCoor();
	}

	public NTexture getTexture() {
		return texture;
	}

	public void setTexture(NTexture texture) {
		this.texture = texture;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float w) {
		setSize(w, height);
	}

	public float getHeight() {
		return height;
	}

	@Override
	public FloatBuffer getVertexBuffer() {
		return vertexBuffer;
	}

	@Override
	public FloatBuffer getTexCoorBuffer() {
		return texCoorBuffer;
	}

	@Override
	public FloatBuffer getColorBuffer() {
		return colorBuffer;
	}

	/** Null: the quad is drawn with glDrawArrays. */
	public ShortBuffer getIndicesBuffer() {
		return null;
	}

	@Override
	public int getVCount() {
		return V_COUNT;
	}
}
