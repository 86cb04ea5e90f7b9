package com.brisato.adx.scene;

import android.graphics.Bitmap;
import android.opengl.Matrix;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.listener.INActorConfirmListener;
import com.brisato.adx.listener.INActorLookAtListener;
import com.brisato.adx.scene.actions.NAbstractAction;
import com.brisato.adx.scene.base.NAbstractLayer;
import com.brisato.adx.util.NMatrixState;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A node of the scene: a w x h textured rect with position, scale and rotation (degrees), gaze
 * look-at and confirm listeners, and actions that run in parallel.
 */
public class NActor {
	private float x, y, z;
	private float width, height;
	private float scaleX = 1, scaleY = 1;
	private float rotationX, rotationY, rotationZ;
	private NTexureRect texureRect;
	private boolean visible = true;
	private String name;
	private int tag;
	private HashMap<String, Object> objects = new HashMap<String, Object>();
	private NAbstractLayer parent;
	private boolean checkLookAt;
	private boolean lookingAt;
	private INActorLookAtListener lookAtListener;
	private INActorConfirmListener confirmListener;
	private final List<NAbstractAction> actions = new CopyOnWriteArrayList<NAbstractAction>();

	public NActor(float w, float h) {
		this(new NTexureRect(w, h));
	}

	public NActor(float w, float h, Bitmap bitmap) {
		this(new NTexureRect(bitmap, w, h));
	}

	public NActor(NTexureRect texureRect) {
		this.texureRect = texureRect;
		this.width = texureRect.getWidth();
		this.height = texureRect.getHeight();
	}

	/**
	 * Pushes the model matrix, applies translate, scale, then rotation about x, y and z, updates
	 * the look-at state, and draws the rect when it has a texture.
	 */
	public void draw(NBatch batch) {
		NMatrixState.pushMatrix();
		NMatrixState.translate(x, y, z);
		NMatrixState.scale(scaleX, scaleY, 1.0f);
		NMatrixState.rotate(rotationX, 1.0f, 0f, 0f);
		NMatrixState.rotate(rotationY, 0f, 1.0f, 0f);
		NMatrixState.rotate(rotationZ, 0f, 0f, 1.0f);
		if (checkLookAt) {
			boolean looking = isLookingAt(NMatrixState.getMVMatrix());
			if (looking != lookingAt) {
				lookingAt = looking;
				if (lookAtListener != null) {
					if (looking) {
						lookAtListener.lookAtEnter(this);
					} else {
						lookAtListener.lookAtExit(this);
					}
				}
			}
		}
		beforeDraw(batch);
		if (texureRect != null && texureRect.getTexture() != null) {
			batch.draw(texureRect);
		}
		afterDraw(batch);
		NMatrixState.popMatrix();
	}

	/** True when the view's centre ray (from the eye along -z) hits this w x h quad. */
	private boolean isLookingAt(float[] mv) {
		float[] inv = new float[16];
		if (!Matrix.invertM(inv, 0, mv, 0)) {
			return false;
		}
		float[] o = new float[4];
		float[] d = new float[4];
		Matrix.multiplyMV(o, 0, inv, 0, new float[] { 0, 0, 0, 1 }, 0);
		Matrix.multiplyMV(d, 0, inv, 0, new float[] { 0, 0, -1, 0 }, 0);
		if (Math.abs(d[2]) < 1e-6f) {
			return false;
		}
		float t = -o[2] / d[2];
		if (t <= 0) {
			return false;
		}
		float hx = o[0] + t * d[0];
		float hy = o[1] + t * d[1];
		return Math.abs(hx) <= width / 2 && Math.abs(hy) <= height / 2;
	}

	public void beforeDraw(NBatch batch) {
	}

	public void afterDraw(NBatch batch) {
	}

	/** Ticks all actions; completed ones are dropped, and ones removed meanwhile are skipped. */
	public void act(float delta) {
		for (NAbstractAction action : actions) {
			if (!actions.contains(action)) {
				continue;
			}
			if (action.act(delta)) {
				actions.remove(action);
			}
		}
	}

	public void addAction(NAbstractAction action) {
		actions.add(action);
	}

	public void clearActions() {
		actions.clear();
	}

	/** Hides the actor and takes it out of its layer. */
	public void remove() {
		visible = false;
		if (parent != null) {
			parent.removeChild(this);
		}
	}

	/** Offsets the position by (dx, dy, dz) turned by the actor's current rotation. */
	public void moveByAfterRotation(float dx, float dy, float dz) {
		float[] m = new float[16];
		Matrix.setIdentityM(m, 0);
		Matrix.rotateM(m, 0, rotationX, 1, 0, 0);
		Matrix.rotateM(m, 0, rotationY, 0, 1, 0);
		Matrix.rotateM(m, 0, rotationZ, 0, 0, 1);
		float[] v = new float[4];
		Matrix.multiplyMV(v, 0, m, 0, new float[] { dx, dy, dz, 0 }, 0);
		setPosition(x + v[0], y + v[1], z + v[2]);
	}

	/** Shows the bitmap, creating a texture if the rect has none. The old bitmap is kept. */
	public void setBitmap(Bitmap bitmap) {
		if (texureRect.getTexture() == null) {
			texureRect.setTexture(new NTexture(bitmap));
		} else {
			texureRect.getTexture().setBitmap(bitmap, false);
		}
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getZ() {
		return z;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void setPosition(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setScale(float scaleX, float scaleY) {
		this.scaleX = scaleX;
		this.scaleY = scaleY;
	}

	public float getRotationX() {
		return rotationX;
	}

	public float getRotationY() {
		return rotationY;
	}

	public float getRotationZ() {
		return rotationZ;
	}

	public void setRotation(float rotationX, float rotationY, float rotationZ) {
		this.rotationX = rotationX;
		this.rotationY = rotationY;
		this.rotationZ = rotationZ;
	}

	public void setRotationY(float rotationY) {
		this.rotationY = rotationY;
	}

	public NTexureRect getTexureRect() {
		return texureRect;
	}

	public void setTexureRect(NTexureRect texureRect) {
		this.texureRect = texureRect;
	}

	public boolean isVisible() {
		return visible;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTag() {
		return tag;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public void addObject(String key, Object value) {
		objects.put(key, value);
	}

	public void setParent(NAbstractLayer parent) {
		this.parent = parent;
	}

	public boolean isCheckLookAt() {
		return checkLookAt;
	}

	public void setCheckLookAt(boolean checkLookAt) {
		this.checkLookAt = checkLookAt;
	}

	public boolean isLookingAt() {
		return lookingAt;
	}

	public void setLookingAt(boolean lookingAt) {
		this.lookingAt = lookingAt;
	}

	public void setLookAtListener(INActorLookAtListener lookAtListener) {
		this.lookAtListener = lookAtListener;
	}

	public INActorConfirmListener getConfirmListener() {
		return confirmListener;
	}

	public void setConfirmListener(INActorConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + "[name=" + name + ", tag=" + tag + "]";
	}
}
