/*
 * Holds a scene's top-level actors and, while shown, draws each visible one in ascending z order
 * inside one batch begin/end pair. Each actor's actions advance right after it is drawn, and an
 * anchor marker offset per eye is drawn last. touchDown picks the looked-at actor with the highest
 * effective z and fires its confirm listener.
 */
package com.brisato.adx.scene.base;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.NDirector;
import com.brisato.adx.scene.ui.NAnchorActor;
import com.brisato.adx.util.NMatrixState;
import com.brisato.lib.vr.NVREye;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public abstract class NAbstractScene implements INScene {
	private ArrayList<NActor>	children		= new ArrayList<NActor>();
	private NActorCompaor		actorCompaor	= new NActorCompaor();
	private boolean				needSort;

	/**
	 * Orders by ascending z, so lower z is drawn first. Because the sort is stable, actors with
	 * equal z keep their insertion order.
	 */
	public static class NActorCompaor implements Comparator<NActor> {
		@Override
		public int compare(NActor lhs, NActor rhs) {
			return lhs.getZ() < rhs.getZ() ? -1 : (lhs.getZ() > rhs.getZ() ? 1 : 0);
		}
	}

	/**
	 * 是否显示
	 */
	private boolean	isShowing;
	private NAnchorActor anchorActor;
	
	@Override
	public void show() {
		isShowing = true;
	}

	@Override
	public void draw(NBatch batch, NVREye eye) {
		if (isShowing) {
			float eyeOffsetX;
			// The anchor is shifted by plus or minus 0.02 in x depending on the eye.
			if(eye.getType() == NVREye.TYPE.LEFT){
				eyeOffsetX = 0.02f;
			}else{
				eyeOffsetX = -0.02f;
			}
			
			batch.begin();

			if (needSort) {
				needSort = false;
				Collections.sort(children, actorCompaor);
			}
			for (int i = 0; i < children.size(); i++) {
				NActor actor = children.get(i);
				if (actor.isVisible()) {
					actor.draw(batch);
					actor.act(NDirector.getInstance().getDeltaTime());
				}
			}
			
			// The anchor is created on the first shown draw and is drawn only from the next call
			// on, after NMatrixState.copyMVMatrix is given getOriginaCamera().
			if(anchorActor == null) {
				anchorActor = new NAnchorActor(0.02f, 0.02f);
			}else {
				NMatrixState.copyMVMatrix(NMatrixState.getOriginaCamera());
				anchorActor.setX(eyeOffsetX);
				anchorActor.draw(batch);
			}
			
			batch.end();
		}
	}

	@Override
	public void dismiss() {
		isShowing = false;
	}

	public void addChild(NActor actor) {
		if (!children.contains(actor)) {
			needSort = true;
			synchronized (children) {
				children.add(actor);
			}
		}
	}
	
	public boolean removeChild(NActor actor) {
		synchronized (children) {
			return children.remove(actor);
		}
	}
	
	public NActor getChildByName(String name) {
		if(name != null) {
			for (NActor actor : children) {
				if(name.equals(actor.getName())) {
					return actor;
				}
			}
		}
		return null;
	}

	public boolean isShowing() {
		return isShowing;
	}

	/**
	 * Unlike the layer version, direct children need only be looked at, while nested picks also
	 * need a listener. The listener is checked once, for the winner, so a winning actor without
	 * one takes the pick and nothing fires.
	 */
	public void touchDown() {
		NActor proxyActor = null;
		// z of the pick as drawn: a nested hit counts at its z plus its layer's z
		float proxyZ = 0;
		ArrayList<NActor> tmpchildren = children;
		for (int i = 0; i < tmpchildren.size(); i++) {
			NActor actor = tmpchildren.get(i);
			if (actor.isVisible()) {
				if (actor instanceof NAbstractLayer) {
					NActor tmpActor = ((NAbstractLayer) actor).touchDown();
					if (tmpActor != null && ((proxyActor == null) || (tmpActor.getZ() + actor.getZ() > proxyZ))) {
						proxyActor = tmpActor;
						proxyZ = tmpActor.getZ() + actor.getZ();
					}
				} else {
					if (actor != null && actor.isLookingAt() && (proxyActor == null || (actor.getZ() > proxyZ))) {
						proxyActor = actor;
						proxyZ = actor.getZ();
					}
				}
			}
		}

		if (proxyActor != null && proxyActor.getConfirmListener() != null) {
			proxyActor.getConfirmListener().onConfirm(proxyActor);
		}
	}

}
