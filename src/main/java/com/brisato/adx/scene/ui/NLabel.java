/*
 * Text actor whose texture is a bitmap rendered by NBitmapFont for a given layout width. The
 * on-screen height follows the rendered bitmap's aspect ratio. setText re-renders into the same
 * texture and keeps the label's top edge where it was.
 */
package com.brisato.adx.scene.ui;

import android.graphics.Bitmap;

import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.scene.NActor;

/**
 * The label base with bitmap.
 * 
 * @see NBitmapFont
 *
 */
public class NLabel extends NActor {
    private String text = "";
    private int textSize;
    private int bmpWidth;
    private int textColor;
    
    public NLabel(float width, float height,int bitampWidth,String text, int textSize, int textColor) {
        super(width, height, NBitmapFont.getAutoMeasureFontBitmap(bitampWidth,text, textColor, textSize));
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.bmpWidth = bitampWidth;
        setCheckLookAt(false);
    }
    
    public NLabel(float width, float height, Bitmap bitmap) {
        super(width, height, bitmap);
        setCheckLookAt(false);
    }
    
    /**
     * 默认为不限制高度,根据传入宽度来计算出高度，修改宽度时，高度也要进行相应处理。 
     * @param width 控件显示宽度
     * @param bitampWidth 位图宽度，计算文本在此宽度下布局
     * @param text
     * @param textSize
     * @param textColor
     */
    public NLabel(float width, int bitampWidth, String text, int textSize, int textColor){
        // Integer.MAX_VALUE is only a placeholder height. The real height is computed from the
        // rendered bitmap just below.
        super(width, Integer.MAX_VALUE, NBitmapFont.getAutoMeasureFontBitmap(bitampWidth,text, textColor, textSize));
        this.text = text;
        this.textSize = textSize;
        this.textColor = textColor;
        this.bmpWidth = bitampWidth;
        setCheckLookAt(false);
        int texHeight = getTexureRect().getTexture().getBitmap().getHeight();
        // The height keeps the bitmap's aspect ratio. For example, a width of 2 with a
        // 400-pixel-wide bitmap that is 100 pixels tall gives 2 / 400 * 100 = 0.5. The float width
        // makes this a float division.
        float height = width / bitampWidth * texHeight;
        setHeight(height);
        getTexureRect().setSize(width, height);
    }
    
    public void setText(String text) {
        if(!this.text.equals(text)){
            this.text = text;
            // The top edge is recorded before resizing so the label grows or shrinks downward. The
            // last line restores y = oldTop - newHeight / 2.
            float oldTop = getY() + getHeight() / 2;
            // Labels built from a ready bitmap never set bmpWidth. In that case it is taken from
            // the current bitmap's width, so the new text is laid out at the same pixel width.
            if (bmpWidth == 0) {
                bmpWidth = getTexureRect().getTexture().getBitmap().getWidth();
            }
            //原始位图高度
            Bitmap bitmap = NBitmapFont.getAutoMeasureFontBitmap(bmpWidth, text, textColor, textSize);
            getTexureRect().getTexture().setBitmap(bitmap, true);
            int texHeight = getTexureRect().getTexture().getBitmap().getHeight();
            float height = getWidth() / bmpWidth * texHeight;
            setHeight(height);
            //纹理矩形高度
            getTexureRect().setSize(getTexureRect().getWidth(), height);
            setY(oldTop - getHeight() / 2);
        }       
    }
}
