/*
 * Draws textured shapes through one shader program, which falls back to the built-in shader when
 * none or null is given. A begin call makes the program current and points the sampler at texture
 * unit 0. Each draw then binds a texture, uploads the current matrix from NMatrixState and hands
 * the shape's buffers to the shader, and end releases the program. The drawing flag forces begin
 * and end to alternate.
 */
package com.brisato.adx.graphics;

import android.opengl.GLES20;

import com.brisato.adx.util.NLogUtil;
import com.brisato.adx.util.NMatrixState;

public class NBatch {
	private NShaderProgram shader;
	private boolean drawing;

	public NBatch() {
		this(NShaderProgram.createDefaultShader());
	}
	
	public NBatch(NShaderProgram curstomShaderProgram){
		shader = curstomShaderProgram != null ? curstomShaderProgram: NShaderProgram.createDefaultShader();
	}
	
	public void begin() {
		if (drawing) {
			throw new IllegalStateException("NBatch.begin must be called after end.");
		}
		drawing = true;
		
		shader.begin();
		int maTextureHandle = shader.getUniformHandle(NShaderProgram.DEFAULT_TEXTURE_UNIFORM);
		// Unit 0 matches the unit that the texture bind methods activate before binding.
		GLES20.glUniform1i(maTextureHandle, 0);
		
	}
	public void end() {
		if (!drawing) {
			throw new IllegalStateException("NBatch.begin must be called before end.");
		}
		drawing = false;
		shader.end();
	}
	
	public void draw(NTexureRect texureRect){
		if (!drawing) {
			throw new IllegalStateException("NBatch.begin must be called before draw.");
		}
		texureRect.getTexture().bind();
	
		if(texureRect.getTexture().getTextureId() == 0){
			NLogUtil.e("NBatch.flush Texture has diposed!!!");
		}
		
		int maMatrixHandle =  shader.getUniformHandle(NShaderProgram.DEFAULT_MATRIX_UNIFORM);
		// The matrix is uploaded on every draw, so matrix changes made between draws apply to the
		// next shape.
		GLES20.glUniformMatrix4fv(maMatrixHandle, 1, false, NMatrixState.getFinalMatrix(), 0);
		
		shader.render(texureRect.getVertexBuffer(), texureRect.getTexCoorBuffer(), texureRect.getColorBuffer(), texureRect.getIndicesBuffer(), texureRect.getVCount());
	}
	
	public void draw(NCircleProgressRect texureRect){
		
		texureRect.bind();
		
		if(texureRect.getTextureId() == 0){
			NLogUtil.e("NBatch.flush Texture has diposed!!!");
		}
		
		int maMatrixHandle =  shader.getUniformHandle(NShaderProgram.DEFAULT_MATRIX_UNIFORM);
		GLES20.glUniformMatrix4fv(maMatrixHandle, 1, false, NMatrixState.getFinalMatrix(), 0);
		
		// In a triangle fan the first vertex, the rectangle's center, is shared by every triangle.
		shader.renderTriangleFan(texureRect.getVertexBuffer(), texureRect.getTexCoorBuffer(), texureRect.getColorBuffer(), texureRect.getVCount());
	}
	
	public NShaderProgram getShaderProgram(){
		return shader;
	}
}
