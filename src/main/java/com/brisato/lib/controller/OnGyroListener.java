package com.brisato.lib.controller;

/**
 * Receives controller gyroscope data.
 */
public interface OnGyroListener {
    void onControllerGyroEvent(int playerOrder, GyroEvent event);
}
