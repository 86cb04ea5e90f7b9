/*
 * Moves the actor by a fixed offset over the duration: begin records the position on the first
 * tick, and update adds the offset scaled by percent. From x 1 with addX 2, x is 2 at percent 0.5.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NMoveByAction extends NAbstractAction {

	private float addX;
	private float addY;
	private float addZ;

	private float startX;
	private float startY;
	private float startZ;

	public NMoveByAction(NActor ui) {
		super(ui);
	}

	@Override
	protected void update(float percent) {
		ui.setPosition(startX+(addX*percent), startY+(addY*percent), startZ+(addZ*percent));
	}
	
	@Override
	protected void begin() {
		startX = ui.getX();
		startY = ui.getY();
		startZ = ui.getZ();
	}

	public void moveBy(float addX, float addY, float addZ) {
		this.addX = addX;
		this.addY = addY;
		this.addZ = addZ;
	}

}
