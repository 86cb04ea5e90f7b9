package com.brisato.lib.vr;

/**
 * The screen rectangle of a finished frame, in pixels.
 */
public class NVRViewPort {
    public int x;
    public int y;
    public int width;
    public int height;
}
