package com.brisato.lib.controller;

/**
 * Makes the controller d-pad drive focus: mode 0 off, 1 on.
 */
public interface DpadService {

    void startDpadMode(int mode);
}
