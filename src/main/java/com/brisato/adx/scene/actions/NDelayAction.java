/*
 * Waits out its duration doing nothing, then forwards every later tick to the wrapped action,
 * starting with the same delta that ended the wait, and reports that action's completion.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NDelayAction extends NAbstractAction {
	private NAbstractAction nextAction;

	public NDelayAction(NActor ui, float delayTime, NAbstractAction nextAction) {
		super(ui);
		setDuration(delayTime);
		this.nextAction = nextAction;
	}

	@Override
	protected void update(float percent) {

	}

	@Override
	public boolean act(float delattime) {
		boolean complete = super.act(delattime);
		if (complete && nextAction != null) {
			complete = nextAction.act(delattime);
		}
		return complete;
	}
}
