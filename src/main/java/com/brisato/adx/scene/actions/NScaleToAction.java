/*
 * Scales the actor linearly from the scale sampled on its first tick to fixed end values. Going
 * from 1 to 2, the scale is 1.5 at percent 0.5 and exactly 2 when complete.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NScaleToAction extends NAbstractAction {

	private float endX;
	private float endY;
	
	private float startX;
	private float startY;
	
	public NScaleToAction(NActor ui) {
		super(ui);
	}

	@Override
	protected void update(float percent) {
		ui.setScale(startX + (endX - startX) * percent,
				startY + (endY - startY) * percent);
	}
	
	@Override
	protected void begin() {
		startX = ui.getScaleX();
		startY = ui.getScaleY();
	}
	
	public void setScaleTo(float scaleX, float scaleY) {
		this.endX = scaleX;
		this.endY = scaleY;
	}

	public float getEndX() {
		return endX;
	}

	public float getEndY() {
		return endY;
	}

}
