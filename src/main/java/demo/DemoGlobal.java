/*
 * Two shared listeners that scene actors attach: one grows an actor to 1.1 scale while it is
 * looked at and returns it to 1.0 when the gaze leaves, and one logs the confirmed actor.
 */
package demo;

import com.brisato.adx.listener.INActorConfirmListener;
import com.brisato.adx.listener.INActorLookAtListener;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.actions.NActions;
import com.brisato.adx.util.NLogUtil;

public enum DemoGlobal {
	INSTANCE;
	
	public static INActorLookAtListener scaleLookAtListener = new INActorLookAtListener() {
		
		@Override
		public void lookAtExit(NActor actor) {
			// Clearing first stops an unfinished scale from the opposite event, so only the new
			// one plays.
			actor.clearActions();
			actor.addAction(NActions.scaleTo(actor, 1.0f, 0.1f));
		}
		
		@Override
		public void lookAtEnter(NActor actor) {
			actor.clearActions();
			actor.addAction(NActions.scaleTo(actor, 1.1f, 0.1f));
		}
	};

	public static INActorConfirmListener confirmListener = new INActorConfirmListener() {
		
		@Override
		public void onConfirm(NActor actor) {
			NLogUtil.d("选中："+actor.toString());
		}
	};
}
