package com.brisato.lib.controller;

/**
 * Receives controller connection changes (state 1 connected, 3 disconnected) and Bluetooth state changes.
 */
public interface OnStateListener {
    void onControllerStateChanged(int playerOrder, int state, ControllerDevice device);

    void onBluetoothStateChanged(int state);
}
