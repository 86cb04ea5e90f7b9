/*
 * Circular progress bar that draws its background image through NImage and then overlays an
 * NCircleProgressRect arc. The arc's maximum starts at 100. setProgress stores the value locally
 * and also forwards it to the arc rectangle, and setMax only changes the rectangle. Look-at
 * checking is turned off.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.NVR;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NCircleProgressRect;
import com.brisato.adx.util.NMatrixState;

/**
 * A progress bar have progress value.
 * 
 * @see NCircleProgressRect
 */
public class NCircleProgressBar extends NImage {
    private int progress;
    private Bitmap progressBitmap;
    private NCircleProgressRect progressRect;

    public NCircleProgressBar(float w, float h, Bitmap bgBmp, Bitmap youarcBmp) {
        super(w, h, bgBmp);
        setCheckLookAt(false);
        progressRect = new NCircleProgressRect(w, h, 100);
        this.progressBitmap = youarcBmp;
    }

    @Override
    public void afterDraw(NBatch batch) {
        super.afterDraw(batch);
        // The arc texture is created lazily on the first draw, not in the constructor. A texture
        // id of 0 marks it as not yet created.
        if (progressRect.getTextureId() == 0) {
            progressRect.setTextureId(NVR.initTexture(progressBitmap));
        }
        progressRect.act();
        // Shifting by 0.001 along z places the arc slightly in front of the background, so the two
        // do not share the same depth.
        NMatrixState.translate(0, 0, 0.001f);
        batch.draw(progressRect);
    }

    public int getProgress() {
        return progress;
    }

    public void setMax(int max) {
        progressRect.setMax(max);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        progressRect.setProgress(progress);
    }

    public NCircleProgressRect getProgressRect() {
        return progressRect;
    }
}
