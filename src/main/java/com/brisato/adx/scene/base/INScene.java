/*
 * Lifecycle of a scene: shown, drawn per eye with a batch, then dismissed.
 */
package com.brisato.adx.scene.base;

import com.brisato.adx.graphics.NBatch;
import com.brisato.lib.vr.NVREye;

public interface INScene {
	public void show();
	
	public void draw(NBatch batch, NVREye eye);
	
	public void dismiss();
}
