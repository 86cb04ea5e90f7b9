package vr.show.vr.utils;

import android.opengl.Matrix;

/**
 * Matrix stack for the GL thread. translate, rotate and scale post-multiply the model matrix.
 * Final = projection × model-view × model; Origin ignores head and eye (projection × camera ×
 * model); Head uses the head pose without the eye offset (projection × head × camera × model).
 */
public class MatrixState {
    private static float[] mProjMatrix = new float[16];
    private static float[] mVMatrix = new float[16];
    private static float[] mMVMatrix = new float[16];
    private static float[] mHeadMatrix = new float[16];
    private static float[] currMatrix = new float[16];
    private static float[][] mStack = new float[10][16];
    private static int stackTop = -1;

    static {
        Matrix.setIdentityM(mProjMatrix, 0);
        Matrix.setIdentityM(mVMatrix, 0);
        Matrix.setIdentityM(mMVMatrix, 0);
        Matrix.setIdentityM(mHeadMatrix, 0);
        Matrix.setIdentityM(currMatrix, 0);
    }

    public static void setInitStack() {
        Matrix.setIdentityM(currMatrix, 0);
        stackTop = -1;
    }

    public static void pushMatrix() {
        stackTop++;
        System.arraycopy(currMatrix, 0, mStack[stackTop], 0, 16);
    }

    public static void popMatrix() {
        System.arraycopy(mStack[stackTop], 0, currMatrix, 0, 16);
        stackTop--;
    }

    public static void translate(float x, float y, float z) {
        Matrix.translateM(currMatrix, 0, x, y, z);
    }

    public static void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(currMatrix, 0, angle, x, y, z);
    }

    public static void scale(float x, float y, float z) {
        Matrix.scaleM(currMatrix, 0, x, y, z);
    }

    public static void setCamera(float cx, float cy, float cz, float tx, float ty, float tz,
                                 float upx, float upy, float upz) {
        Matrix.setLookAtM(mVMatrix, 0, cx, cy, cz, tx, ty, tz, upx, upy, upz);
    }

    public static float[] getCamera() {
        return mVMatrix;
    }

    public static void setProjectFrustum(float left, float right, float bottom, float top,
                                         float near, float far) {
        Matrix.frustumM(mProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /** Copies, because the caller reuses its array. */
    public static void copyMVMatrix(float[] mv) {
        System.arraycopy(mv, 0, mMVMatrix, 0, 16);
    }

    public static void setHeadTrackerMatrix(float[] head) {
        System.arraycopy(head, 0, mHeadMatrix, 0, 16);
    }

    public static float[] getMMatrix() {
        return currMatrix;
    }

    public static float[] getFinalMatrix() {
        return product(mMVMatrix);
    }

    public static float[] getFinalMatrixOrigin() {
        return product(mVMatrix);
    }

    public static float[] getFinalMatrixHead() {
        float[] hv = new float[16];
        Matrix.multiplyMM(hv, 0, mHeadMatrix, 0, mVMatrix, 0);
        return product(hv);
    }

    private static float[] product(float[] view) {
        float[] vm = new float[16];
        float[] result = new float[16];
        Matrix.multiplyMM(vm, 0, view, 0, currMatrix, 0);
        Matrix.multiplyMM(result, 0, mProjMatrix, 0, vm, 0);
        return result;
    }
}
