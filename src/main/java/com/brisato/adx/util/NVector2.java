package com.brisato.adx.util;

/**
 * A 2D point or vector.
 */
public class NVector2 {
    public float x;
    public float y;

    public NVector2(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
