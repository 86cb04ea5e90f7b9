package com.brisato.lib.controller;

/**
 * Receives device-specific events (brain, gesture, shoe, blink and the like).
 */
public interface OnSpecEventListener {
    void onRevSpecEvent(BaseEvent event);
}
