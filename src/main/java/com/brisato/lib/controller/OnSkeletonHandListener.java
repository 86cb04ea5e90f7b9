/*
 * Callback that receives a SkeletonHand together with an int hand type when hand data changes.
 */
package com.brisato.lib.controller;

public interface OnSkeletonHandListener {

    void onSkeletonHandChanged(int handType, SkeletonHand skeletonHand);

}
