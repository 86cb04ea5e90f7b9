package com.brisato.lib.controller;

/**
 * Receives the full stick state of a player; return true when handled.
 */
public interface OnStickListener {
    boolean onControllerStickEvent(int playerOrder, StickEvent event);
}
