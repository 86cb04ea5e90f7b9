/*
 * Callback for skeleton tracking that receives state-change events and error messages tagged with
 * a device id.
 */
package com.brisato.lib.controller;

public interface OnSkeletonEventListener {
    
    public void onError(int device_id, String errorMsg);

    public void onSkeletonStateChanged(SkeletonEvent event);

}
