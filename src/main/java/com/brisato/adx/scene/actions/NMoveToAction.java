package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NMoveToAction extends NAbstractAction {
	/** A target z of this value keeps the actor's z. */
	static final float KEEP_Z = -2.1474836E09F;

	private float endX;
	private float endY;
	private float endZ;

	private float startX;
	private float startY;
	private float startZ;

	public NMoveToAction(NActor ui) {
		super(ui);
	}

	/**
	 * Interpolates from the position read on the first tick to the target.
	 */
	@Override
	protected void update(float percent) {
		float z = endZ == KEEP_Z ? startZ : startZ + (endZ - startZ) * percent;
		ui.setPosition(startX + (endX - startX) * percent, startY + (endY - startY) * percent, z);
	}

	@Override
	protected void begin() {
		startX = ui.getX();
		startY = ui.getY();
		startZ = ui.getZ();
	}

	public void setPosition(float x, float y, float z) {
		this.endX = x;
		this.endY = y;
		this.endZ = z;
	}
}
