/*
 * An actor that owns child actors and draws them relative to itself. On each draw it sorts
 * children by z when flagged, then for each visible child it temporarily combines its own
 * position, scale and rotation into the child, draws it, restores the child's local values and
 * advances the child's actions. touchDown walks the same tree to find the looked-at actor with the
 * highest effective z. The children list is shared by drawing, picking and adding or removing.
 */
package com.brisato.adx.scene.base;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.NDirector;

import java.util.ArrayList;
import java.util.Collections;

public abstract class NAbstractLayer extends NActor {
	private ArrayList<NActor>	children		= new ArrayList<NActor>();
	private NAbstractScene.NActorCompaor		actorCompaor	= new NAbstractScene.NActorCompaor();
	private boolean				needSort;
	private boolean enableChildLookAt = true;

	public NAbstractLayer(float width, float height) {
		super(width, height);
	}

	@Override
	public void draw(NBatch batch) {
		super.draw(batch);
		if (needSort) {
			needSort = false;
			Collections.sort(children, actorCompaor);
		}

		float offsetX = getX();
		float offsetY = getY();
		float offsetZ = getZ();

		float pScaleX = getScaleX();
		float pScaleY = getScaleY();

		float rotationX = getRotationX();
		float rotationY = getRotationY();
		float rotationZ = getRotationZ();

		boolean hasRotated = !(rotationX == 0 && rotationY == 0 && rotationZ == 0);

		float nx, ny, nz;
		float scaleX, scaleY;
		float nRx, nRy, nRz;
		for (int i = 0; i < children.size(); i++) {
			NActor actor = children.get(i);
			if (actor.isVisible()) {
				nx = actor.getX();
				ny = actor.getY();
				nz = actor.getZ();

				scaleX = actor.getScaleX();
				scaleY = actor.getScaleY();

				nRx = actor.getRotationX();
				nRy = actor.getRotationY();
				nRz = actor.getRotationZ();

				// When rotated, the child starts at the layer's origin and moveByAfterRotation
				// applies its local x and y after the combined rotation. The child's own z is not
				// added in this case.
				if (hasRotated) {
					actor.setPosition(offsetX, offsetY, offsetZ);
				} else {
					actor.setPosition(nx + offsetX, ny + offsetY, nz + offsetZ);
				}
				actor.setScale(scaleX * pScaleX, scaleY * pScaleY);
				actor.setRotation(rotationX + nRx, rotationY + nRy, rotationZ + nRz);
				if (hasRotated) {
					actor.moveByAfterRotation(nx, ny, 0f);
				}
								
				boolean checkTmp = actor.isCheckLookAt();
				
				boolean isEnableChildLookAt = enableChildLookAt;
				
				
				boolean enableTmp = true;
				// When this layer disables child look-at, the child, and for a nested layer its
				// whole subtree, is drawn with look-at checks off. The old flags are restored
				// after drawing.
				if(!isEnableChildLookAt
						){
					actor.setCheckLookAt(false);
					if(actor instanceof NAbstractLayer){
						enableTmp = ((NAbstractLayer)actor).isEnableChildLookAt();
						((NAbstractLayer)actor).setEnableChildLookAt(false);
					}
				}
				
				actor.draw(batch);
				
				// Restoring keeps the stored values local; otherwise the offsets would add up on
				// every frame. For example, with layer x 1 and child x 0.5, the child draws at 1.5
				// and returns to 0.5.
				actor.setPosition(nx, ny, nz);
				actor.setScale(scaleX, scaleY);
				actor.setRotation(nRx, nRy, nRz);
				
				if(!isEnableChildLookAt){
					actor.setCheckLookAt(checkTmp);
					if(actor instanceof NAbstractLayer){
						((NAbstractLayer)actor).setEnableChildLookAt(enableTmp);
					}
				}
				
				actor.act(NDirector.getInstance().getDeltaTime());
			}
		}
	}

	/**
	 * Duplicates are ignored, and a new child forces a resort before the next draw.
	 */
	public void addChild(NActor actor) {
		if (!children.contains(actor)) {
			needSort = true;
			synchronized (children) {
				children.add(actor);
			}
			actor.setParent(this);
		}
	}

	public boolean removeChild(NActor actor) {
		synchronized (children) {
			actor.setParent(null);
			actor.remove();
			return children.remove(actor);
		}
	}

	public NActor getChildByName(String name) {
		if (name != null) {
			for (NActor actor : children) {
				if (name.equals(actor.getName())) {
					return actor;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the visible, looked-at actor that has a confirm listener and the highest z,
	 * recursing into nested layers whose hit counts at its own z plus the layer's z. A layer is
	 * never picked itself, and on equal z the earlier child wins. Returns null when nothing
	 * qualifies.
	 */
	public NActor touchDown() {
		NActor proxyActor = null;
		// z of the pick as drawn: a nested hit counts at its z plus its layer's z
		float proxyZ = 0;
		ArrayList<NActor> tmpchildren = children;
		for (int i = 0; i < tmpchildren.size(); i++) {
			NActor actor = tmpchildren.get(i);
			if (actor.isVisible()) {
				boolean looked;
				if (actor != null && actor.isLookingAt() && actor.getConfirmListener() != null) {
					looked = true;
				} else {
					looked = false;
				}

				if (actor instanceof NAbstractLayer) {
					NActor tmpActor = ((NAbstractLayer) actor).touchDown();
					if (tmpActor != null && ((proxyActor == null) || (tmpActor.getZ() + actor.getZ() > proxyZ))) {
						proxyActor = tmpActor;
						proxyZ = tmpActor.getZ() + actor.getZ();
					}
				} else {
					if (looked && (proxyActor == null || (actor.getZ() > proxyZ))) {
						proxyActor = actor;
						proxyZ = actor.getZ();
					}
				}
			}
		}
		return proxyActor;
	}

	public ArrayList<NActor> getChildren() {
		return children;
	}

	public synchronized void clearChildrens() {
		this.children.clear();
	}

	public boolean isEnableChildLookAt() {
		return enableChildLookAt;
	}

	public void setEnableChildLookAt(boolean enableChildLookAt) {
		this.enableChildLookAt = enableChildLookAt;
	}

}
