/*
 * Builds a rectangle that fills like a clockwise progress sweep and is drawn as a triangle fan.
 * The constructor lays out a fixed ring of points along the rectangle's edge, centered on the
 * origin. updateVertexData takes the center plus a share of that ring proportional to progress /
 * max, and rebuilds the position, texture-coordinate and color buffers from those points. NBatch
 * reads the buffers through the INRect getters, together with a texture id that is set from
 * outside.
 */
package com.brisato.adx.graphics;

import android.graphics.Color;
import android.opengl.GLES20;

import com.brisato.adx.util.NVector2;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class NCircleProgressRect implements INRect {
	private int max;
	private int progress;
	private ArrayList<NVector2> pointsArray;
	FloatBuffer mVertexBuffer;// 顶点坐标
	FloatBuffer mTexCoorBuffer;// 纹理坐标数据缓冲
	FloatBuffer mColorBuffer;
	private float width;// 矩形宽度
	private float height;// 矩形高度
	/**
	 * Number of fan vertices currently in the buffers; 26 covers the center and the whole ring.
	 */
	int vCount = 26;
	float[] colors;
	private float texR = 1.0f;
	private float texG = 1.0f;
	private float texB = 1.0f;
	private float texA = 1.0f;
	private int textureId;

	public NCircleProgressRect(float width, float height, int progressMax) {
		this.width = width;
		this.height = height;
		this.max = progressMax;
		pointsArray = generatePoints();
		progress = max;
		updateVertexData();
	}

	private void updateVertexData() {
		// Example: with max 100 and progress 50, 0.5 * 26 = 13, plus 2 gives 15 vertices, the
		// center and 14 ring points; progress equal to max gives 28, which is capped to 26, the
		// full rectangle.
		int progressIdx = ((int)((1.0f * progress / max) * pointsArray.size()));
		progressIdx += 2;   // 中心点加上末尾的点
		// A fan needs at least three vertices, so progress 0 leaves 2 vertices and draws nothing.
		progressIdx = Math.min(progressIdx, pointsArray.size());

		vCount = progressIdx;
		float[] vertices = new float[vCount * 3];
		float[] textcoods = new float[vCount * 2];

		for (int i = 0; i < progressIdx; i++) {
			
			NVector2 vector2 = pointsArray.get(i);
			float tx = vector2.x;
			float ty = vector2.y;
			
			vertices[i * 3 + 0] = tx;
			vertices[i * 3 + 1] = ty;
			vertices[i * 3 + 2] = 0;
			
			NVector2 uVector2 = getUV(tx, ty);
			
			textcoods[i * 2 + 0] = uVector2.x;
			textcoods[i * 2 + 1] = uVector2.y;
		}
		
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());// 设置字节顺序为native order
		mVertexBuffer = vbb.asFloatBuffer();// 转换为Float型缓冲
		mVertexBuffer.put(vertices);// 向缓冲区中放入顶点坐标数据
		((Buffer) mVertexBuffer).position(0); // 设置缓冲区起始位置

		ByteBuffer cbb = ByteBuffer.allocateDirect(textcoods.length * 4);
		cbb.order(ByteOrder.nativeOrder());// 设置字节顺序为native order
		mTexCoorBuffer = cbb.asFloatBuffer();// 转换为Float型缓冲
		mTexCoorBuffer.put(textcoods);// 向缓冲区中放入纹理坐标数据
		((Buffer) mTexCoorBuffer).position(0); // 设置缓冲区起始位置
		
		colors = new float[vCount * 4];
		for (int i = 0; i < vCount; i++) {
			colors[i * 4] = texR;
			colors[i * 4 + 1] = texG;
			colors[i * 4 + 2] = texB;
			colors[i * 4 + 3] = texA;
		}
		mColorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) mColorBuffer.put(colors)).position(0);
	}

	/**
	 * Maps a centered position to texture space as u = (x + w/2) / w and v = (h/2 - y) / h, so v
	 * grows downward. Example: the top-right corner (w/2, h/2) maps to (1, 0) and the center maps
	 * to (0.5, 0.5).
	 */
	private NVector2 getUV(float x, float y) {
		float cx = x;
		float cy = y;
		if (x <= 0) {
			cx = width / 2 + x; // x +w/2
		} else if (x > 0) {
			cx = x + width / 2; // x+w/2
		}
		if (y <= 0) {
			cy = height / 2 - y;// h/2 - y
		} else if (y > 0) {
			cy = height / 2 - y;// h/2 - y
		}
		NVector2 vector2 = new NVector2(cx / width, cy / height);

		return vector2;
	}

	public void act() {
		updateVertexData();
	}

	/**
	 * 生成顶点
	 */
	private ArrayList<NVector2> generatePoints() {
		// Ring order after the center: 4 points from top middle to top right, 6 down the right
		// edge, 6 leftward along the bottom, 6 up the left edge and 3 back to top middle, 26
		// points in all. The last point repeats the top middle, so a full sweep closes the shape.
		float w = width;
		float h = height;
		ArrayList<NVector2> array = new ArrayList<NVector2>();
		NVector2 center = new NVector2(0, 0);
		array.add(center);
		final int MAX_POINTS = 6;
		int i;
		// 顶边右半部分
		for (i = MAX_POINTS / 2; i <= MAX_POINTS; i++) {
			array.add(new NVector2((i * w / MAX_POINTS) - w / 2.0f, h / 2.0f));
		}
		// 右边
		for (i = MAX_POINTS - 1; i >= 0; i--) {
			array.add(new NVector2(w / 2.0f, (i * h / MAX_POINTS) - h / 2.0f));
		}
		// 下边
		for (i = MAX_POINTS - 1; i >= 0; i--) {
			array.add(new NVector2((i * w / MAX_POINTS) - w / 2.0f, -h / 2.0f));
		}
		// 左边
		for (i = 1; i <= MAX_POINTS; i++) {
			array.add(new NVector2(-w / 2.0f, (i * h / MAX_POINTS) - h / 2.0f));
		}
		// 顶边左半部分
		for (i = 1; i <= MAX_POINTS / 2; i++) {
			array.add(new NVector2((i * w / MAX_POINTS) - w / 2.0f, h / 2.0f));
		}
		return array;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		// Only values above max are clamped, and the buffers are rebuilt right away.
		this.progress = progress > max ? max : progress;
		updateVertexData();
	}

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		// The new max takes effect on the next rebuild through act, setProgress or setSize.
		this.max = max;
	}
	
	@Override
	public FloatBuffer getColorBuffer() {
		return mColorBuffer;
	}
	
	@Override
	public FloatBuffer getVertexBuffer() {
		return mVertexBuffer;
	}
	
	@Override
	public FloatBuffer getTexCoorBuffer() {
		return mTexCoorBuffer;
	}
	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setSize(float width,float height){
		this.width = width;
		this.height = height;
		updateVertexData();
	}
	
	public void setColor(int color){
		// Unpacks the ARGB channels into 0..1 floats and passes them in alpha, red, green, blue
		// order.
		setColor(Color.alpha(color) / 255f, Color.red(color) / 255f,
				Color.green(color) / 255f, Color.blue(color) / 255f);
	}
	
	public int getColor() {
		// Repacking truncates: 0.5 * 255 = 127.5 becomes 127.
		int color = Color.argb((int) (texA * 255), (int) (texR * 255), (int) (texG * 255), (int) (texB * 255));
		return color;
	}
	
	public void setColor(float a,float r,float g,float b) {
		texA = a;
		texR = r;
		texG = g;
		texB = b;
		
		// The buffer is sized for the current vCount; a later progress change rebuilds it from the
		// stored channels.
		float[] colors = new float[vCount * 4];
		for (int i = 0; i < vCount; i++) {
			colors[i * 4] = r;
			colors[i * 4 + 1] = g;
			colors[i * 4 + 2] = b;
			colors[i * 4 + 3] = a;
		}
		FloatBuffer tmpColorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		((Buffer) tmpColorBuffer.put(colors)).position(0);
		mColorBuffer = tmpColorBuffer;
	}

	public void setAlpha(float alpha){
		// The rebuild is skipped when alpha is unchanged.
		if (texA != alpha) {
			texA = alpha;
			float[] colors = new float[vCount * 4];
			for (int i = 0; i < vCount; i++) {
				colors[i * 4] = texR;
				colors[i * 4 + 1] = texG;
				colors[i * 4 + 2] = texB;
				colors[i * 4 + 3] = texA;
			}
			FloatBuffer tmpColorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
			((Buffer) tmpColorBuffer.put(colors)).position(0);
			mColorBuffer = tmpColorBuffer;
		}
	}

	public int getTextureId() {
		return textureId;
	}

	public void setTextureId(int textureId) {
		this.textureId = textureId;
	}
	
	public void bind() {
		// A zero id binds nothing and leaves whatever texture unit 0 already holds.
		if (textureId != 0) {
			/* 纹理贴图 */
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
		}
	}
	
	@Override
	public int getVCount() {
		return vCount;
	}
}
