package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.graphics.NTexureRect;

/**
 * A button of an NRadioGroup: bitmap[0] when unchecked, bitmap[1] when checked. Buttons may share
 * one texture rect; each then sets the rect's texture to its own state before drawing.
 */
public class NRadioButton extends NButton {
    private boolean checked;

    public NRadioButton(float w, float h, Bitmap[] bitmap) {
        super(w, h, bitmap);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public void beforeDraw(NBatch batch) {
        NTexureRect rect = getTexureRect();
        if (rect.getTexture() == null) {
            rect.setTexture(new NTexture(null));
        }
        NTexture texture = rect.getTexture();
        int state = checked ? 1 : 0;
        if (textureIds[state] == 0) {
            // The rect may hold another button's upload, so this state's bitmap is uploaded anew.
            texture.setTexureId(0);
            texture.setBitmap(bmps[state], false);
            texture.bind();
            textureIds[state] = texture.getTextureId();
        } else {
            texture.setTexureId(textureIds[state]);
        }
    }
}
