/*
 * Horizontal progress bar that draws its background as a normal actor, then draws a second,
 * lighter rectangle on top. The top rectangle's width and U range scale with progress / max. Its
 * transform is built to mirror the actor's own scale and rotation.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.util.NMatrixState;

/**
 * A progress bar have progress value.
 * 
 * @see NActor
 */
public class NProgressBar extends NActor {
    private float max = 100;
    private float progress;
    private Bitmap lightBmp;
    private NTexureRect lightTexureRect;

    public NProgressBar(float w, float h, Bitmap bgBitmap, Bitmap lightBitmap) {
        super(w, h, bgBitmap);
        lightBmp = lightBitmap;
        lightTexureRect = new NTexureRect(lightBitmap,w,h);
        setCheckLookAt(false);
    }

    @Override
    public void beforeDraw(NBatch batch) {

    }

    @Override
    public void afterDraw(NBatch batch) {

    }

    @Override
    public void draw(NBatch batch) {
        super.draw(batch);
        // The percent is capped at 1 here as well as in setProgress. A later setMax below the
        // stored progress therefore still cannot overdraw.
        float percent = progress / max;
        if (percent > 1) {
            percent = 1;
        }
        float width = getWidth() * percent;
        NMatrixState.pushMatrix();
        // The light rectangle is centred so its left edge stays on the bar's left edge. For
        // example, with width 4 at x 0 and 25 percent, the fill is 1 wide and tx = -2 + 0.5 =
        // -1.5, so it spans -2 to -1. The small z offset puts it in front of the background.
        float tx = getX() - getWidth() / 2 + width / 2;
        NMatrixState.translate(tx, getY(), getZ()+0.0001f);
        NMatrixState.scale(getScaleX(), getScaleY(), 1.0f);
        NMatrixState.rotate(getRotationX(), 1.0f, 0f, 0f);
        NMatrixState.rotate(getRotationY(), 0f, 1.0f, 0f);
        NMatrixState.rotate(getRotationZ(), 0f, 0f, 1f);
        lightTexureRect.setWidth(width);
        // Setting U2 to the percent crops the light texture instead of squashing the whole image
        // into the shorter rectangle.
        lightTexureRect.setU2V2(percent, 1);
        batch.draw(lightTexureRect);
        NMatrixState.popMatrix();
    }

    public float getMax() {
        return max;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress > max ? max : progress;
    }

    public Bitmap getLightBmp() {
        return lightBmp;
    }

    public void setLightBmp(Bitmap lightBmp) {
        this.lightBmp = lightBmp;
        lightTexureRect.getTexture().setBitmap(lightBmp,true);
    }
    
    
}
