/*
 * Rotates the actor by fixed per-axis amounts over the duration. Begin samples the rotation at the
 * first tick, and each update sets start plus amount times percent, so a z of 10 rotated by 90
 * reaches 55 halfway.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NRotateByAction extends NAbstractAction {

	private float addX;
	private float addY;
	private float addZ;

	private float startX;
	private float startY;
	private float startZ;

	public NRotateByAction(NActor ui) {
		super(ui);
	}

	@Override
	protected void update(float percent) {
		ui.setRotation(startX+(addX*percent), startY+(addY*percent), startZ+(addZ*percent));
	}
	
	@Override
	protected void begin() {
		startX = ui.getRotationX();
		startY = ui.getRotationY();
		startZ = ui.getRotationZ();
	}

	public void rotateBy(float addX, float addY, float addZ) {
		this.addX = addX;
		this.addY = addY;
		this.addZ = addZ;
	}

}
