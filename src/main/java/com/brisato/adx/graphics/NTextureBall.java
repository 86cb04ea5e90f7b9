package com.brisato.adx.graphics;

import android.opengl.GLES20;

import com.brisato.adx.NVR;
import com.brisato.adx.util.NMatrixState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A textured unit sphere seen from inside (a panorama), drawn with NVR's ball shaders. The shader
 * program is built on the first draw, on the GL thread.
 */
public class NTextureBall {
	private static final int STACKS = 18;
	private static final int SLICES = 36;

	private final FloatBuffer vertexBuffer;
	private final FloatBuffer texCoorBuffer;
	private final int vCount;
	private NShaderProgram program;

	public NTextureBall() {
		vCount = STACKS * SLICES * 6;
		float[] vertices = new float[vCount * 3];
		float[] texCoors = new float[vCount * 2];
		int vi = 0, ti = 0;
		for (int i = 0; i < STACKS; i++) {
			for (int j = 0; j < SLICES; j++) {
				// two triangles per cell: corners (i,j) (i+1,j) (i+1,j+1) and (i,j) (i+1,j+1) (i,j+1)
				int[][] corners = { { i, j }, { i + 1, j }, { i + 1, j + 1 }, { i, j }, { i + 1, j + 1 }, { i, j + 1 } };
				for (int[] c : corners) {
					double lat = Math.PI / 2 - Math.PI * c[0] / STACKS;
					double lon = 2 * Math.PI * c[1] / SLICES;
					vertices[vi++] = (float) (Math.cos(lat) * Math.sin(lon));
					vertices[vi++] = (float) Math.sin(lat);
					vertices[vi++] = (float) (Math.cos(lat) * Math.cos(lon));
					texCoors[ti++] = (float) c[1] / SLICES;
					texCoors[ti++] = (float) c[0] / STACKS;
				}
			}
		}
		vertexBuffer = toBuffer(vertices);
		texCoorBuffer = toBuffer(texCoors);
	}

	private static FloatBuffer toBuffer(float[] data) {
		FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(data).position(0);
		return buffer;
	}

	public void drawSelf(int texId, float alpha) {
		if (program == null) {
			program = NShaderProgram.createShader(NVR.ballFragmentShader, NVR.ballVertexShader);
		}
		program.begin();
		GLES20.glUniformMatrix4fv(program.getUniformHandle("uMVPMatrix"), 1, false, NMatrixState.getFinalMatrix(), 0);
		GLES20.glUniform1f(program.getUniformHandle("uAlpha"), alpha);
		GLES20.glUniform1i(program.getUniformHandle("uTexture"), 0);
		int position = program.getAttribHandle("aPosition");
		int texCoor = program.getAttribHandle("aTexCoor");
		program.setVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 3 * 4, vertexBuffer);
		program.setVertexAttribPointer(texCoor, 2, GLES20.GL_FLOAT, false, 2 * 4, texCoorBuffer);
		program.enableVertexAttribute(position);
		program.enableVertexAttribute(texCoor);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
		program.disableVertexAttribute(position);
		program.disableVertexAttribute(texCoor);
		program.end();
	}
}
