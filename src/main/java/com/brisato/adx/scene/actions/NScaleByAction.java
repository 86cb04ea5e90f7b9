/*
 * Adds fixed amounts to the actor's scale over the duration, starting from the scale sampled at
 * the first tick. A scale of 1 with addX 0.5 is 1.25 halfway.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NScaleByAction extends NAbstractAction {

	private float addX;
	private float addY;

	private float startX;
	private float startY;

	public NScaleByAction(NActor ui) {
		super(ui);
	}

	@Override
	protected void update(float percent) {
		ui.setScale(startX + (addX * percent),
				startY + (addY * percent));
	}
	
	@Override
	protected void begin() {
		startX = ui.getScaleX();
		startY = ui.getScaleY();
	}

	public void scaleBy(float addX, float addY) {
		this.addX = addX;
		this.addY = addY;
	}

}
