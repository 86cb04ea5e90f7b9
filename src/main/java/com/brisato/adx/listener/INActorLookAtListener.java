package com.brisato.adx.listener;

import com.brisato.adx.scene.NActor;

/**
 * Called when the gaze enters or leaves an actor.
 */
public interface INActorLookAtListener {
    void lookAtEnter(NActor actor);

    void lookAtExit(NActor actor);
}
