package com.brisato.lib.controller;

/**
 * Receives body events.
 */
public interface OnBodyEventListener {
    void onBodyEvent(int playerOrder, BodyEvent event);
}
