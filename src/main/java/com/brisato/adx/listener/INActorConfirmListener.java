package com.brisato.adx.listener;

import com.brisato.adx.scene.NActor;

/**
 * Called when the looked-at actor is confirmed (a tap on the view).
 */
public interface INActorConfirmListener {
    void onConfirm(NActor actor);
}
