package vr.show.vr.model;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;

import vr.show.vr.utils.MatrixState;

/**
 * The gaze dot: a small solid white square drawn with the origin matrix (camera only), so it stays
 * centred in view whatever the head and eye do.
 */
public class Anchor {
	private FloatBuffer mVertexBuffer;
	private int mProgram;
	private int maPositionHandle;
	private int muMVPMatrixHandle;
	private float unitSize = 0.01f;

	public Anchor(Context context) {
		mProgram = TextureRect.createProgram(vertexShaderCode, fragmentShaderCode);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uProjectMatrix");
		initVertexData();
	}

	public void setUnitSize(float unitSize) {
		this.unitSize = unitSize;
		initVertexData();
	}

	private void initVertexData() {
		float s = unitSize / 2;
		// Slightly behind z = 0: World draws the dot at z = -1, which is the near plane.
		float z = -0.01f;
		mVertexBuffer = TextureRect.toBuffer(new float[]{-s, s, z, -s, -s, z, s, -s, z, s, -s, z, s, s, z, -s, s, z});
	}

	public void drawSelf() {
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, MatrixState.getFinalMatrixOrigin(), 0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, 6);
	}

	private static final String vertexShaderCode = "attribute vec4 aPosition;"
			+ "uniform mat4 uProjectMatrix;"
			+ "void main(){gl_Position = uProjectMatrix * aPosition;}";
	private static final String fragmentShaderCode = "precision mediump float;"
			+ "void main(){gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);}";
}
