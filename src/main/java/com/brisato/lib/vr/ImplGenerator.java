/*
 * Factory that always returns a VRCardboardServiceImpl built from the given context and GL view as
 * the NVRService.
 */
package com.brisato.lib.vr;

import android.content.Context;
import android.opengl.GLSurfaceView;

class ImplGenerator {
    
    public static NVRService getVRService(Context context, GLSurfaceView view) {
        VRCardboardServiceImpl mVrService = new VRCardboardServiceImpl(context, view);
        return mVrService;
    }

}
