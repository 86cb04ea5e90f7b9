/*
 * A two-state button that shows bmps[0] normally and bmps[1] while the actor is looked at. It
 * shares one texture object and swaps only its GL texture id between the states. The bitmap array
 * must hold at least two entries.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.scene.NActor;

public class NButton extends NActor {
    protected Bitmap[] bmps;
    protected int[] textureIds = new int[2];

    public NButton(float w, float h, Bitmap[] bitmap) {
        super(w, h, bitmap[0]);
        bmps = bitmap;
        setCheckLookAt(true);
    }

    @Override
    public void beforeDraw(NBatch batch) {
        NTexture texture = getTexureRect().getTexture();
        if (isLookingAt()) {
            // An id of 0 means that state has not been uploaded yet. The first frame in each state
            // loads and binds that bitmap and caches the id. Later frames only switch to the
            // cached id, so each bitmap is uploaded once.
            if (textureIds[1] == 0) {
                texture.setBitmap(bmps[1], false);
                texture.bind() ;
                textureIds[1] = texture.getTextureId();
            } else {
                texture.setTexureId(textureIds[1]);
            }
        } else {
            if (textureIds[0] == 0) {
                texture.setBitmap(bmps[0], false);
                texture.bind() ;
                textureIds[0] = texture.getTextureId();
            } else {
                texture.setTexureId(textureIds[0]);
            }
        }
    }
}
