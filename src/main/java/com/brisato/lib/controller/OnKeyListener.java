package com.brisato.lib.controller;

/**
 * Receives controller key presses and releases; the first argument is the player order.
 */
public interface OnKeyListener {
    void onControllerKeyDown(int playerOrder, int keyCode, ControllerKeyEvent event);

    void onControllerKeyUp(int playerOrder, int keyCode, ControllerKeyEvent event);
}
