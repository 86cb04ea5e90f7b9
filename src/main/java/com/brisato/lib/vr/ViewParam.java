package com.brisato.lib.vr;

import android.opengl.Matrix;

/**
 * Field of view of an eye in degrees per side, turned into a perspective frustum.
 */
class ViewParam {

    private float left = 45;
    private float right = 45;
    private float top = 45;
    private float bottom = 45;

    void setLeft(float left) {
        this.left = left;
    }

    void setRight(float right) {
        this.right = right;
    }

    void setTop(float top) {
        this.top = top;
    }

    void setBottom(float bottom) {
        this.bottom = bottom;
    }

    /** Fills out at off with the frustum; an eye whose matrix is not allocated yet is skipped. */
    void toPerspectiveMatrix(float near, float far, float[] out, int off) {
        if (out == null) {
            return;
        }
        float l = (float) -Math.tan(Math.toRadians(left)) * near;
        float r = (float) Math.tan(Math.toRadians(right)) * near;
        float b = (float) -Math.tan(Math.toRadians(bottom)) * near;
        float t = (float) Math.tan(Math.toRadians(top)) * near;
        Matrix.frustumM(out, off, l, r, b, t, near, far);
    }
}
