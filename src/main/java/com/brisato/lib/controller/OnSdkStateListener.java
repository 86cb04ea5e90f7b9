package com.brisato.lib.controller;

/**
 * Receives changes of the SDK's service state.
 */
public interface OnSdkStateListener {
    void onSdkStateChanged(ServiceStateChangeEvent event);
}
