/*
 * Wraps a Bitmap as an OpenGL 2D texture that is uploaded lazily. Setting a new bitmap only
 * records it and its size and resets the handle to 0. The next bind sees the zero handle, creates
 * the texture, sets filtering and clamp-to-edge wrapping, uploads level 0 and optionally builds
 * mipmaps, then binds the texture on unit 0. GL calls happen only inside bind and setBitmap, so
 * both need a current GL context.
 */
package com.brisato.adx.graphics;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.brisato.adx.manager.NBitmapManager;

/**
 *
 * 纹理
 *
 */
public class NTexture {

	protected int textureWidth;
	protected int textureHeight;
	protected int glHandle;
	
	private Bitmap bmpSource;
	private boolean isMipmap = false;
	public NTexture(Bitmap bmp){
		setBitmap(bmp,false);
	}

	public NTexture(Bitmap bmp,boolean isMipmap) {
		this.isMipmap = isMipmap;
		setBitmap(bmp,false);
	}

	private void init() {
		// Without a bitmap nothing is created and the handle stays 0, so bind then binds texture
		// 0.
		if (bmpSource != null) {
			int[] glHandles = new int[1];
			GLES20.glGenTextures(1, glHandles, 0);
			glHandle = glHandles[0];
			
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glHandle);
			if (isMipmap) {
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
			} else {
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
				GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			}
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
			// 根据以上指定的参数，用bitmap生成一个2D纹理
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmpSource, 0);
			if (isMipmap) {
				GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
			}

			// Unbinding here leaves no texture bound after the upload; bind rebinds it right
			// after.
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
		}
	}
	
	public void bind() {
		if (glHandle == 0) {
			init();
		}
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, glHandle);
	}

	public float getTextureWidth() {
		return textureWidth;
	}

	public float getTextureHeight() {
		return textureHeight;
	}

	public void setTextureWidth(int textureWidth) {
		this.textureWidth = textureWidth;
	}

	public void setTextureHeight(int textureHeight) {
		this.textureHeight = textureHeight;
	}

	public int getTextureId() {
		return glHandle;
	}

	public void setTexureId(int tid) {
		this.glHandle = tid;
	}
	
	public void setBitmap(Bitmap bitmap,boolean recycled) {
		// With recycled true, the old bitmap goes to NBitmapManager and its GL texture is deleted
		// before the new bitmap is recorded.
		if(recycled){
			NBitmapManager.getInstance().recycle(bmpSource);
			if(glHandle > 0)
				GLES20.glDeleteTextures(1, new int[]{glHandle}, 0);
		}
		if (bmpSource != bitmap) {
			this.bmpSource = bitmap;
			if (bmpSource != null) {
				textureWidth = bmpSource.getWidth();
				textureHeight = bmpSource.getHeight();
			}
			// A zero handle forces bind to upload the new bitmap on its next call.
			glHandle = 0;
		}
	}
	
	public Bitmap getBitmap() {
		return bmpSource;
	}

	public boolean isMipmap() {
		return isMipmap;
	}

	public void setMipmap(boolean isMipmap) {
		this.isMipmap = isMipmap;
	}
}
