/*
 * Image actor with look-at checking on, which can take its bitmap either directly or
 * asynchronously from a URL. setImageUrl starts a fetch through NBitmapManager. After that,
 * beforeDraw polls the manager's memory cache on every frame until the bitmap appears. It then
 * attaches the bitmap once.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.manager.NBitmapManager;
import com.brisato.adx.scene.NActor;

/**
 * Imge can use for background.<br>
 * A base image that support green dot check feature.
 * 
 * @see NActor
 */
public class NImage extends NActor {
    private boolean hasAttachImgUrl;
    private String imgUrl;
    
    public NImage(float w, float h, Bitmap bitmap) {
        super(w, h, bitmap);
        setCheckLookAt(true);
    }
    
    public NImage(NTexureRect texureRect) {
        super(texureRect);
        setCheckLookAt(true);
    }

    @Override
    public void afterDraw(NBatch batch) {

    }

    @Override
    public void beforeDraw(NBatch batch) {
        // The flag stops repeated setBitmap calls after a successful attach. setImageUrl clears
        // the flag, so a new URL is picked up even if an earlier one was already shown.
        if (!hasAttachImgUrl && imgUrl != null) {
            if (NBitmapManager.getInstance().getBitmapFromMemCache(imgUrl) != null) {
                Bitmap b = NBitmapManager.getInstance().getBitmapFromMemCache(imgUrl);
                setBitmap(b);
                hasAttachImgUrl = true;
            }
        }
    }
    
    /**
     * 异步设置图片
     * @param url
     */
    public void setImageUrl(String url){
        imgUrl = url;
        hasAttachImgUrl = false;
        NBitmapManager.getInstance().getBitmapByUrl(imgUrl, 0, 0);
    }
}
