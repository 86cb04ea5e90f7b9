package com.brisato.lib.vr;

import android.opengl.Matrix;

/**
 * The head pose of one frame: the 4x4 head view matrix and its Euler angles (radians).
 * Pitch is positive looking up, yaw positive looking left.
 */
public class HeadInfo {

    private final float[] headView = new float[16];

    public HeadInfo() {
        Matrix.setIdentityM(headView, 0);
    }

    public void updateHeadView(float[] view) {
        System.arraycopy(view, 0, headView, 0, 16);
    }

    public float[] getHeadView() {
        return headView;
    }

    /** Writes pitch, yaw and roll at off, off+1, off+2. */
    public void getEulerAngles(float[] eulerAngles, int off) {
        float[] m = headView;
        float pitch = (float) Math.asin(Math.max(-1f, Math.min(1f, -m[6])));
        float yaw;
        float roll;
        if (Math.sqrt(1.0f - m[6] * m[6]) >= 0.01f) {
            yaw = (float) Math.atan2(m[2], m[10]);
            roll = (float) Math.atan2(m[4], m[5]);
        } else {
            yaw = 0.0f;
            roll = (float) Math.atan2(-m[1], m[0]);
        }
        eulerAngles[off] = pitch;
        eulerAngles[off + 1] = yaw;
        eulerAngles[off + 2] = roll;
    }
}
