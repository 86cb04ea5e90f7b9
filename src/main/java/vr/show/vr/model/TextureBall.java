package vr.show.vr.model;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import vr.show.vr.utils.MatrixState;

/**
 * Unit sphere seen from inside with an equirectangular texture, laid out like PlayerModel's
 * TYPE_SPHERE (u runs with the angle about y, t=0 at the top).
 */
public class TextureBall {
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoorBuffer;
	private int mProgram;
	private int maPositionHandle;
	private int maTexCoorHandle;
	private int muMVPMatrixHandle;
	private int muAlphaHandle;
	private int vCount;
	private float angleSpan = 10;

	public TextureBall(Context context) {
		int bw = (int) (360 / angleSpan), bh = (int) (180 / angleSpan);
		vCount = bw * bh * 6;
		float[] vertices = new float[vCount * 3];
		float[] texCoor = new float[vCount * 2];
		int k = 0, q = 0;
		for (int i = 0; i < bh; i++) {
			for (int j = 0; j < bw; j++) {
				// two triangles per cell: (i,j) (i+1,j) (i+1,j+1), (i+1,j+1) (i,j+1) (i,j)
				int[][] cell = {{i, j}, {i + 1, j}, {i + 1, j + 1}, {i + 1, j + 1}, {i, j + 1}, {i, j}};
				for (int[] c : cell) {
					double vAngle = Math.toRadians(90 - c[0] * angleSpan);
					double hAngle = Math.toRadians(360 - c[1] * angleSpan);
					vertices[k++] = (float) (Math.cos(vAngle) * Math.cos(hAngle));
					vertices[k++] = (float) Math.sin(vAngle);
					vertices[k++] = (float) (Math.cos(vAngle) * Math.sin(hAngle));
					texCoor[q++] = 1 - (float) c[1] / bw;
					texCoor[q++] = (float) c[0] / bh;
				}
			}
		}
		mVertexBuffer = TextureRect.toBuffer(vertices);
		mTexCoorBuffer = TextureRect.toBuffer(texCoor);
		mProgram = TextureRect.createProgram(TextureRect.vertexShaderCode, TextureRect.fragmentShaderCode);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uProjectMatrix");
		muAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
	}

	public void drawSelf(int texId, float alpha) {
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrix(), 0);
		GLES20.glUniform1f(muAlphaHandle, alpha);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
	}
}
