package vr.show.vr.model;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import vr.show.vr.utils.MatrixState;

/**
 * A width × height textured quad centred on the origin in the XY plane, facing +z, t=0 at the top.
 * Texture id 0 samples the empty default texture, which draws black.
 */
public class TextureRect {
	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoorBuffer;
	private int mProgram;
	private int maPositionHandle;
	private int maTexCoorHandle;
	private int muMVPMatrixHandle;
	private int muAlphaHandle;
	private int vCount = 6;

	public TextureRect(Context context, float width, float height) {
		float w = width / 2, h = height / 2;
		float[] vertice = {-w, h, 0, -w, -h, 0, w, -h, 0, w, -h, 0, w, h, 0, -w, h, 0};
		float[] texCoor = {0, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0, 0};
		mVertexBuffer = toBuffer(vertice);
		mTexCoorBuffer = toBuffer(texCoor);
		mProgram = createProgram(vertexShaderCode, fragmentShaderCode);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTexCoorHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uProjectMatrix");
		muAlphaHandle = GLES20.glGetUniformLocation(mProgram, "uAlpha");
	}

	static FloatBuffer toBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}

	static int createProgram(String vertex, String fragment) {
		int program = GLES20.glCreateProgram();
		int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
		String[] codes = {vertex, fragment};
		for (int i = 0; i < 2; i++) {
			int shader = GLES20.glCreateShader(types[i]);
			GLES20.glShaderSource(shader, codes[i]);
			GLES20.glCompileShader(shader);
			GLES20.glAttachShader(program, shader);
		}
		GLES20.glLinkProgram(program);
		return program;
	}

	public void drawSelf(int texId) {
		draw(texId, 1.0f, MatrixState.getFinalMatrix());
	}

	public void drawSelf(int texId, float alpha) {
		draw(texId, alpha, MatrixState.getFinalMatrix());
	}

	public void drawSelfHead(int texId) {
		draw(texId, 1.0f, MatrixState.getFinalMatrixHead());
	}

	public void drawSelfOrigin(int texId) {
		draw(texId, 1.0f, MatrixState.getFinalMatrixOrigin());
	}

	private void draw(int texId, float alpha, float[] matrix) {
		GLES20.glUseProgram(mProgram);
		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, matrix, 0);
		GLES20.glUniform1f(muAlphaHandle, alpha);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuffer);
		GLES20.glVertexAttribPointer(maTexCoorHandle, 2, GLES20.GL_FLOAT, false, 2 * 4, mTexCoorBuffer);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		GLES20.glEnableVertexAttribArray(maTexCoorHandle);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, vCount);
	}

	static final String vertexShaderCode = "attribute vec4 aPosition;"
			+ "attribute vec2 aTextureCoord;"
			+ "varying vec2 vTextureCoord;"
			+ "uniform mat4 uProjectMatrix;"
			+ "void main(){"
			+ "gl_Position = uProjectMatrix * aPosition;"
			+ "vTextureCoord = aTextureCoord;"
			+ "}";
	static final String fragmentShaderCode = "precision mediump float;"
			+ "varying vec2 vTextureCoord;"
			+ "uniform sampler2D sTexture;"
			+ "uniform float uAlpha;"
			+ "void main(){"
			+ "vec4 color = texture2D(sTexture, vTextureCoord);"
			+ "gl_FragColor = vec4(color.rgb, color.a * uAlpha);"
			+ "}";
}
