/*
 * Compiles and links a GLSL program and feeds vertex data to it; by default the program multiplies
 * a per-vertex color by a sampled texel. Construction compiles both shaders and links them, and
 * failures are logged, leave isCompiled false and turn GL's zero handles into -1. Between begin
 * and end, render or renderTriangleFan binds the position, texture-coordinate and optional color
 * arrays, issues the draw and then disables the arrays. Attribute locations are looked up by the
 * default names and cached in fields that the setters can override.
 */
package com.brisato.adx.graphics;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.Buffer;

public class NShaderProgram{
	/**
	 * True only when both shaders compiled and the program linked.
	 */
	private boolean isCompiled = false;

	public static final String DEFAULT_POSITION_ATTRIBUTE = "aPosition";
	public static final String DEFAULT_TEXCOOR_ATTRIBUTE = "aTextureCoord";
	public static final String DEFAULT_TEXTURE_UNIFORM = "sTexture";
	public static final String DEFAULT_MATRIX_UNIFORM = "uMVPMatrix";
	public static final String DEFAULT_COLOR_ATTRIBUTE = "aColor";

	private final String mVertexShader = "uniform mat4 uMVPMatrix;\n" + 
		"attribute vec4 aPosition;\n" +
		"attribute vec4 aColor;\n" +
		"attribute vec2 aTextureCoord;\n" + 
		"varying vec2 vTextureCoord;\n" + 
		"varying vec4 vColor;\n" +
		"void main() {\n" + 
		"vColor = aColor;\n" +
		"vColor.a = vColor.a * (255.0/254.0);\n" + 
		"     gl_Position = uMVPMatrix * aPosition;\n" + 
		"  vTextureCoord = aTextureCoord;\n" + 
		"}\n";

		/**
		 * The output color is the vertex color times the texel, so a white vertex color leaves the
		 * texture unchanged.
		 */
		private final String mFragmentShader = "precision mediump float;\n" + 
			"varying vec2 vTextureCoord;\n" + 
			"varying vec4 vColor;\n" +
			"uniform sampler2D sTexture;\n" + 
			"void main() {\n" + 
			"  gl_FragColor = vColor*texture2D(sTexture, vTextureCoord);\n" + 
			"}\n";

			private int program;
			private int vertexShaderHandle, fragmentShaderHandle;
			
			public int getAttribHandle(String name){
				return GLES20.glGetAttribLocation(program, name);
			}
			
			public int getUniformHandle(String name){
				return GLES20.glGetUniformLocation(program, name);
			}
			
			public static NShaderProgram createDefaultShader() {
				return new NShaderProgram();
			}
			
			public static NShaderProgram createShader(String frag, String vertex){
				return new NShaderProgram(frag, vertex);
			}

			public NShaderProgram() {
				compileShaders(mVertexShader, mFragmentShader);
			}

			/**
			 * Takes the fragment source first and the vertex source second, the reverse of
			 * compileShaders.
			 */
			public NShaderProgram(String frag, String vertex) {
				compileShaders(vertex, frag);
			}

			private void compileShaders(String vertexShader, String fragmentShader) {
				vertexShaderHandle = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader);
				fragmentShaderHandle = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
				// A failed shader is -1, so no program is created and the program handle stays 0.
				if (vertexShaderHandle == -1 || fragmentShaderHandle == -1) {
					isCompiled = false;
					return;
				}
				program = createProgram();
				program = linkProgram(program);
				// program is -1 when glCreateProgram returned 0 or the link failed.
				if (program == -1) {
					isCompiled = false;
					return;
				}
				isCompiled = true;
			}

			private int linkProgram(int program) {
				if (program == -1)
					return -1;

				GLES20.glAttachShader(program, vertexShaderHandle);
				checkGlError("glAttachShader");
				GLES20.glAttachShader(program, fragmentShaderHandle);
				checkGlError("glAttachShader");
				GLES20.glLinkProgram(program);
				// A zero link status means failure; the log is printed and the program is deleted,
				// so no half-linked handle is kept.
				int[] linkStatus = new int[1];
				GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
				if (linkStatus[0] == 0) {
					Log.e("ES20_ERROR", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
					GLES20.glDeleteProgram(program);
					return -1;
				}
				return program;
			}

			private int loadShader(int type, String source) {
				int shader = GLES20.glCreateShader(type);
				// glCreateShader returns 0 on failure, which is turned into -1 as on the other
				// failure paths.
				if (shader == 0)
					return -1;
				GLES20.glShaderSource(shader, source);
				GLES20.glCompileShader(shader);
				int[] compileStatus = new int[1];
				GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compileStatus, 0);
				if (compileStatus[0] == 0) {
					Log.e("ES20_ERROR", "Could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
					GLES20.glDeleteShader(shader);
					return -1;
				}
				return shader;
			}

			protected int createProgram() {
				int program = GLES20.glCreateProgram();
				return program == 0 ? -1 : program;
			}

		
			public boolean isCompiled() {
				return isCompiled;
			}

			public void begin () {
				GLES20.glUseProgram(program);
			}

			public void end () {
				GLES20.glUseProgram(0);
			}

			/**
			 * The program is unbound first so it is not current while it is deleted; the fields
			 * keep their old handles afterwards.
			 */
			public void dispose () {
				GLES20.glUseProgram(0);
				GLES20.glDeleteShader(vertexShaderHandle);
				GLES20.glDeleteShader(fragmentShaderHandle);
				GLES20.glDeleteProgram(program);
			}

			public int getProgram(){
				return program;
			}
			
			public void setVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, Buffer buffer){
				GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, buffer);
			}
			
			public void setVertexAttribPointer(String name, int size, int type, boolean normalized, int stride, Buffer buffer){
				setVertexAttribPointer(getAttribHandle(name), size, type, normalized, stride, buffer);
			}
			
			public void disableVertexAttribute(String name){
				disableVertexAttribute(getAttribHandle(name));
			}
			
			public void disableVertexAttribute(int indx){ 
				GLES20.glDisableVertexAttribArray(indx);
			}
			
			public void enableVertexAttribute(String name){
				enableVertexAttribute(getAttribHandle(name));
			}
			
			public void enableVertexAttribute(int indx){ 
				GLES20.glEnableVertexAttribArray(indx);
			}
			
			/**
			 * Cached attribute locations; -1 means not yet looked up, or not found by GL.
			 */
			private int maTextureHandle = -1, maPositionHandle = -1, maColorHandle = -1;
			public void bindBuffer(Buffer posBuffer, Buffer texBuffer, Buffer colorBuffer) {
				// The lookup repeats on every call while any location is -1, for example when a
				// shader lacks one of the default attribute names.
				if(maPositionHandle ==-1 || maTextureHandle== -1 || maColorHandle == -1){
					maPositionHandle = getAttribHandle(DEFAULT_POSITION_ATTRIBUTE);
					maTextureHandle = getAttribHandle(DEFAULT_TEXCOOR_ATTRIBUTE);
					maColorHandle =  getAttribHandle(DEFAULT_COLOR_ATTRIBUTE);
				}
				enableVertexAttribute(maPositionHandle);
				enableVertexAttribute(maTextureHandle);
				// With a null color buffer the color array stays disabled, so aColor takes GL's
				// current constant attribute value.
				if (colorBuffer != null) {
					enableVertexAttribute(maColorHandle);
					// The strides match tightly packed floats: 4 per color (16 bytes), 3 per
					// position (12) and 2 per texture coordinate (8).
					GLES20.glVertexAttribPointer(maColorHandle, 4, GLES20.GL_FLOAT, false, 4 * 4, colorBuffer);
				}
				GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, 3 * 4, posBuffer);
				GLES20.glVertexAttribPointer(maTextureHandle, 2,GLES20.GL_FLOAT, false, 2 * 4, texBuffer);
			}

			public void render(Buffer posBuffer, Buffer texBuffer, Buffer colorBuffer, Buffer indices, int vCount) {
				bindBuffer(posBuffer, texBuffer, colorBuffer);
				if(indices == null){
					GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0,vCount);
				}else{
					// The element count is the buffer's capacity, not its remaining count, and
					// indices are read as unsigned shorts; vCount is used only on the array path.
					GLES20.glDrawElements (GLES20.GL_TRIANGLES, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
				}
				unbind();
			}
			
			public void renderTriangleFan(Buffer posBuffer, Buffer texBuffer, Buffer colorBuffer, int vCount) {
				bindBuffer(posBuffer, texBuffer, colorBuffer);
				GLES20.glDrawArrays(GLES20.GL_TRIANGLE_FAN, 0, vCount);
				unbind();
			}
			
			public void unbind(){
				// This runs after every draw, so arrays enabled for one call do not stay on for
				// later draws that use other buffers.
				disableVertexAttribute(maPositionHandle);
				disableVertexAttribute(maTextureHandle);
				if(maColorHandle!= -1)
					disableVertexAttribute(maColorHandle);
			}
			
			public void setMaTextureHandle(int maTextureHandle) {
				this.maTextureHandle = maTextureHandle;
			}
			
			public void setMaPositionHandle(int maPositionHandle) {
				this.maPositionHandle = maPositionHandle;
			}

			public void setMaColorHandle(int maColorHandle) {
				this.maColorHandle = maColorHandle;
			}
			
			public static void checkGlError(String op) {
				int error;
				// It logs and throws on the first pending error, so the loop body runs at most
				// once.
				while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
					Log.e("ES20_ERROR", op + ": glError " + error);
					throw new RuntimeException(op + ": glError " + error);
				}
			}
}
