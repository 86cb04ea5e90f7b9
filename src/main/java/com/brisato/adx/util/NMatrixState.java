package com.brisato.adx.util;

import android.opengl.Matrix;

import java.util.ArrayDeque;

/**
 * The GL thread's matrices: projection, view (camera with eye and head), and a model matrix with
 * a push/pop stack. The final matrix is projection x view x model.
 */
public class NMatrixState {
    private static final float[] projMatrix = new float[16];
    private static final float[] viewMatrix = new float[16];
    private static float[] modelMatrix = new float[16];
    private static final float[] originaCamera = new float[16];
    private static final ArrayDeque<float[]> stack = new ArrayDeque<float[]>();
    private static final float[] mvMatrix = new float[16];
    private static final float[] finalMatrix = new float[16];

    static {
        Matrix.setIdentityM(projMatrix, 0);
        Matrix.setIdentityM(viewMatrix, 0);
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.setIdentityM(originaCamera, 0);
    }

    public static void setProjectFrustum(float[] frustum) {
        System.arraycopy(frustum, 0, projMatrix, 0, 16);
    }

    /** Sets the view matrix the model matrix is drawn with. */
    public static void copyMVMatrix(float[] view) {
        System.arraycopy(view, 0, viewMatrix, 0, 16);
    }

    /** Sets the camera without eye offset or head pose. */
    public static void setOriginaCamera(float[] camera) {
        System.arraycopy(camera, 0, originaCamera, 0, 16);
    }

    public static float[] getOriginaCamera() {
        return originaCamera;
    }

    public static void pushMatrix() {
        stack.push(modelMatrix.clone());
    }

    public static void popMatrix() {
        modelMatrix = stack.pop();
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(modelMatrix, 0, x, y, z);
    }

    public static void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(modelMatrix, 0, x, y, z);
    }

    /** View x model. */
    public static float[] getMVMatrix() {
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        return mvMatrix;
    }

    public static float[] getFinalMatrix() {
        Matrix.multiplyMM(finalMatrix, 0, projMatrix, 0, getMVMatrix(), 0);
        return finalMatrix;
    }
}
