package com.brisato.lib.vr;

/**
 * One eye's view and perspective matrices. TYPE is LEFT, RIGHT or SINGLE.
 */
public class NVREye {
    
    public static enum TYPE {
        LEFT,
        RIGHT,
        SINGLE,
    }
    
    private ViewParam mPara;
    private TYPE type;
    private float[] view;
    /**
     * Allocated on the first getPerspectiveMatrix call.
     */
    private float[] perspective;
    
    private float near = 0.1f;
    private float far = 100; 
    
    NVREye(TYPE type, ViewParam para) {
	mPara = para;
        this.type = type;
        view = new float[16];
    }
    
    void updateViewParam(ViewParam para) {
        // A null para keeps the current parameters and matrix.
        if (para != null) {
            mPara = para;
            mPara.toPerspectiveMatrix(near, far, perspective, 0);
        }
    }
    
    void updateView(float[] v) {
        // Stores the caller's array itself, not a copy.
        view = v;
    }
    
    /**
     * Set the perspective Z of this view (near, far). <br>
     * <b> The perspective default Z value is (0.1, 100) visual frustum . </b>
     * 
     * @param near near limit value of this frustum
     * @param far  far limit value of this frustum
     */
    public void setPerspectiveZ(float near, float far) {
	boolean shouldUpdate = false;
	// Differences of 0.0001 or less are ignored. Moving near from 0.1 to 0.10005 keeps the old
	// matrix.
	if (Math.abs(this.near - near) > 0.0001)
	{
	    this.near = near;
	    shouldUpdate = true;
	}
	if (Math.abs(this.far - far) > 0.0001)
	{
	    this.far = far;
	    shouldUpdate = true;
	}
	if (shouldUpdate)
	    mPara.toPerspectiveMatrix(near, far, perspective, 0);	
    }
    
    /**
     * Return the current perspective Z values, default is (0.1, 100).
     *  
     * @return current perspective Z values;
     */
    public float[] getPerspectiveZ() {
        // Returns a new array each time, so changing it does not affect the eye.
        return new float[]{near,far};
    }
    
    /**
     * Get current eye's perspective matrix.
     * 
     * @return 16 elements of a 4x4 perspective matrix.
     */
    public float[] getPerspectiveMatrix() {
        if (perspective == null) {
            perspective = new float[16];
            mPara.toPerspectiveMatrix(near,far,perspective,0);
        }
        // Returns the internal array, so writing to it changes this eye's matrix.
        return perspective;
    }
    
    public TYPE getType() {
        return this.type;
    }
    
    /**
     * <p>
     * Current view matrix of this eye.
     * </p>
     * 
     * @return current eye's view matrix
     */
    public float[] getView() {
        return this.view;
    }

}
