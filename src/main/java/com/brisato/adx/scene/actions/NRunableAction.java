/*
 * Runs its Runnable on the first act call and reports done at once on every call. Duration, begin,
 * end and stop are bypassed, and restart allows one more run.
 */
package com.brisato.adx.scene.actions;

import com.brisato.adx.scene.NActor;

public class NRunableAction extends NAbstractAction {
	private Runnable	runnable;
	private boolean		ran;

	public NRunableAction(NActor ui, Runnable runnable) {
		super(ui);
		this.runnable = runnable;
	}

	@Override
	protected void update(float percent) {

	}

	@Override
	public boolean act(float delattime) {
		if (!ran) {
			ran = true;
			runnable.run();
		}
		return true;
	}
	
	@Override
	public void restart() {
		this.ran = false;
		super.restart();
	}

}
