package com.brisato.lib.controller;

/**
 * Receives each stick as an angle (degrees) and a depth (0 to 1); return true when handled.
 */
public interface OnSimpleStickListener {
    boolean onLeftStickChanged(int playerOrder, float angle, float deep);

    boolean onRightStickChanged(int playerOrder, float angle, float deep);
}
