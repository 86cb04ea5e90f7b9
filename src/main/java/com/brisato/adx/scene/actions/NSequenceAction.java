/*
 * Runs child actions one after another, giving only the current child each tick. A child that
 * finishes does not pass leftover time on, so the next child starts on the following call.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

import java.util.ArrayList;

public class NSequenceAction extends NAbstractAction {

	private int								index;
	private ArrayList<NAbstractAction> actions = new ArrayList<NAbstractAction>();

	public NSequenceAction(NActor ui) {
		super(ui);
	}

	@Override
	protected void update(float percent) {

	}

	@Override
	public boolean act(float delattime) {
		if (index >= actions.size()) {
			return true;
		}
		NAbstractAction action = actions.get(index);
		if (action.act(delattime)) {
			index += 1;
			if (index >= actions.size()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Rebinds the child to this sequence's actor, whatever actor it was built with.
	 */
	public void addAction(NAbstractAction action) {
		actions.add(action);
		action.setActor(ui);
	}
	
	@Override
	public boolean isComplete() {
		return index >= actions.size();
	}
}
