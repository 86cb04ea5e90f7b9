package com.brisato.lib.controller;

/**
 * Receives pose (position and orientation) events.
 */
public interface OnPoseEventListener {
    void onPoseEvent(int playerOrder, PoseEvent event);
}
