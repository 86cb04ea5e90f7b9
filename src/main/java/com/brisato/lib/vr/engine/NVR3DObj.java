/*
 * Abstract base for 3D objects that are set up in init and drawn per eye, using the last camera
 * array given.
 */
package com.brisato.lib.vr.engine;

import com.brisato.lib.vr.NVREye;

public abstract class NVR3DObj {
	protected NVR3DEngine engine;
	protected float[] camera;
	public NVR3DObj(NVR3DEngine engine) {
		this.engine = engine;
	}
	
	public void updateCamera(float[] camera) {
		this.camera = camera;
	}
	public abstract void init();
	public abstract void draw(NVREye eye);
}
