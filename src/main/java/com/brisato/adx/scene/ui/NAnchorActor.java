/*
 * Placeholder actor that other actors can use as a parent position. Its texture is a generated
 * white circle bitmap, it sits at z -1, and it draws exactly as NActor does.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Color;

import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NActor;

/**
 * 
 * 锚点Actor，可以作为其它Actor父的位置占位符
 */
public class NAnchorActor extends NActor {

    public NAnchorActor(float w, float h) {
        super(w, h, NBitmapFont.generateCircleBitmap(50, Color.WHITE));
        setZ(-1);
    }
    
    @Override
    public void draw(NBatch batch) {
        super.draw(batch);
    }
}
