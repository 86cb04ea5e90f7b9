package com.brisato.lib.controller;

/**
 * Receives mouse (hover) events of a controller.
 */
public interface OnMouseListener {
    void onControllerMouseEvent(int playerOrder, MouseEvent event);
}
