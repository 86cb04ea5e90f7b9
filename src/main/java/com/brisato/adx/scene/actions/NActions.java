/*
 * Static factories that build a configured action for an actor. Each one sets the target values
 * and the duration, and none starts the action, which runs only when something calls act on it.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NActions {
	/**
	 * Pulses the actor: it scales to targetScale, then back to 1, each leg lasting duration, so
	 * the whole sequence takes twice duration. The second leg starts from whatever scale the first
	 * leg left.
	 */
	public static NSequenceAction scaleAction(NActor ui, float targetScale, float duration) {
		NSequenceAction sequenceAction = new NSequenceAction(ui);
		sequenceAction.addAction(scaleTo(ui, targetScale, duration));
		sequenceAction.addAction(scaleTo(ui, 1, duration));
		return sequenceAction;
	}

	public static NScaleToAction scaleTo(NActor ui, float targetScale, float duration) {
		NScaleToAction scaleAction = new NScaleToAction(ui);
		scaleAction.setScaleTo(targetScale, targetScale);
		scaleAction.setDuration(duration);
		return scaleAction;
	}
	
	public static NMoveToAction moveTo(NActor ui,float x, float y, float duration) {
		// sentinel z value: keep the actor's current z
		return moveTo(ui, x, y, -2.1474836E09F, duration);
	}
	
	public static NMoveToAction moveTo(NActor ui,float x, float y, float z, float duration) {
		NMoveToAction moveToAction = new NMoveToAction(ui);
		moveToAction.setPosition(x, y, z);
		moveToAction.setDuration(duration);
		return moveToAction;
	}
	
	/**
	 * Offsets are relative to the position read when the action first acts, not when it is built.
	 */
	public static  NMoveByAction moveBy(NActor ui,float moveByX, float moveByY, float moveByZ, float duration) {
		NMoveByAction moveByAction = new NMoveByAction(ui);
		moveByAction.moveBy(moveByX, moveByY, moveByZ);
		moveByAction.setDuration(duration);
		return moveByAction;
	}
	
	public static NScaleByAction scaleBy(NActor ui,float scaleByX, float scaleByY, float duration) {
		NScaleByAction scaleByAction = new NScaleByAction(ui);
		scaleByAction.scaleBy(scaleByX, scaleByY);
		scaleByAction.setDuration(duration);
		return scaleByAction;
	}
	
	public static NRotateByAction rotateBy(NActor ui,float rotateByX,float rotateByY, float rotateByZ, float duration) {
		NRotateByAction rotateByAction = new NRotateByAction(ui);
		rotateByAction.rotateBy(rotateByX, rotateByY, rotateByZ);
		rotateByAction.setDuration(duration);
		return rotateByAction;
	}
	
	/**
	 * The next action is wrapped rather than queued, so the delay reports completion only once
	 * that action also completes.
	 */
	public static NDelayAction delay(NActor ui,float delayTime,NAbstractAction nextAction) {
		NDelayAction delayAction = new NDelayAction(ui, delayTime, nextAction);
		return delayAction;
	}
}
