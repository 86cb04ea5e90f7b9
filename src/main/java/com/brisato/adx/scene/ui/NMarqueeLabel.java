/*
 * Scrolling label that shows a horizontal texture window of width uStep and slides it across the
 * text bitmap over time. Each frame adds the director's delta time to statetime, maps that to a U
 * offset, and restarts once the window has moved past the end.
 */
package com.brisato.adx.scene.ui;

import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NDirector;

/**
 * Marquee label.The text will march automatic.
 * 
 * @see NLabel
 */

public class NMarqueeLabel extends NLabel{
    float uStep = 0.2f;
    private float u = 0;
    private float duration = 20;//默认这个文本走完整个控件用20s
    private float statetime = 0f;
    private float moveSpeed = 1;
    
    public NMarqueeLabel(float width, float height, String text, int textSize, int textColor) {
        super(width, height, NBitmapFont.getFontBitmap(text,textColor,textSize));
        setCheckLookAt(false);
        getTexureRect().setUVU2V2(u, 0, u + uStep, 1);
    }
    
    @Override
    public void beforeDraw(NBatch batch) {
        super.beforeDraw(batch);
        
        float dt = NDirector.getInstance().getDeltaTime();
        statetime = statetime + dt;
        // The offset is the elapsed fraction of duration, capped at 1 + uStep. With duration 20
        // and uStep 0.2, at 10 s the window is U 0.5 to 0.7. At 20 s the percent reaches 1, u
        // becomes 1.2, and the reset check below sets statetime back to 0.
        float percent = statetime / duration;
        if(percent > 1 + uStep){
            percent = 1 + uStep;
        }
        u = percent;
        getTexureRect().setUVU2V2(u, 0, u+uStep, 1);
        u = u + uStep;
        
        if(u >= 1 + uStep){
            statetime = 0;
        }
    }
    
    public float getStep() {
        return uStep;
    }
    
    public void setStep(float step) {
        this.uStep = step;
    }
    
    public float getMoveSpeed() {
        return moveSpeed;
    }
    
    public void setMoveSpeed(float speed) {
        // Speed is clamped to at least 0.2, and the current duration is divided by it. A higher
        // speed therefore shortens the time the text takes to cross.
        this.moveSpeed = speed < 0.2f ? 0.2f : speed;   //不能小于0.2
        this.duration = duration / moveSpeed;
    }
}
