package com.brisato.lib.controller;

/**
 * Receives controller accelerometer data.
 */
public interface OnAccListener {
    void onControllerAccEvent(int playerOrder, AccEvent event);
}
