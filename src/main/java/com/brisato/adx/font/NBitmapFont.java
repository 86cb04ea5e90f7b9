package com.brisato.adx.font;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.brisato.adx.manager.NBitmapManager;

/**
 * Renders text and simple shapes into ARGB_8888 bitmaps. The two paints are static and shared, so
 * style, flags and colour left by one call carry into the next.
 */
public class NBitmapFont {
    private static TextPaint autoTextPaint;
    private static Paint shapePaint;

    /**
     * strokeColor -1 means no outline. Because -1 is also opaque white, a white outline cannot be
     * requested.
     */
    public static Bitmap getFontBitmap(String txt, int paintColor, int textSize) {
        return getFontBitmap(txt, paintColor, textSize, -1, 0, false, false, false);
    }

    public static Bitmap getFontBitmap(String txt, int paintColor, int textSize, int strokeColor, float strokeWidth, boolean isFakeBoldText, boolean isUnderlineText, boolean isStrikeThruText) {
        if (autoTextPaint == null) {
            autoTextPaint = new TextPaint();
            autoTextPaint.setAntiAlias(true);
        }
        autoTextPaint.setTextSize(textSize);
        Paint.FontMetrics fm = autoTextPaint.getFontMetrics();
        // Width comes from the measured text and height from ascent to descent. Empty text
        // measures 0 wide, so a textSize square is used instead, since createBitmap rejects a zero
        // size.
        int w = (int) autoTextPaint.measureText(txt);
        int h = (int) (fm.descent - fm.ascent);
        if (w == 0) {
            h = w = textSize;
        }

        // The 4 px of extra size and the x offset of 2 leave room for outline and anti-aliased
        // edges. Example: w 100, h 30 gives a 104x34 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(w + 4, h + 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The outline pass draws first and the fill is drawn over it. The style is not reset, so
        // FILL_AND_STROKE stays on the shared paint.
        if (strokeColor != -1) {
            autoTextPaint.setColor(strokeColor);
            autoTextPaint.setStrokeWidth(strokeWidth);
            autoTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            autoTextPaint.setFakeBoldText(true);
            canvas.drawText(txt, 2, -fm.ascent, autoTextPaint);
            autoTextPaint.setFakeBoldText(false);
        }

        autoTextPaint.setUnderlineText(isUnderlineText);
        autoTextPaint.setStrikeThruText(isStrikeThruText);
        autoTextPaint.setFakeBoldText(isFakeBoldText);

        // Zero stroke width for the fill pass.
        autoTextPaint.setStrokeWidth(0);
        autoTextPaint.setColor(paintColor);
        canvas.drawText(txt, 2, -fm.ascent, autoTextPaint);

        return bitmap;
    }


    public static Bitmap getAutoMeasureFontBitmap(int width, String txt, int paintColor, int textSize) {
        return getAutoMeasureFontBitmap(width, txt, paintColor, textSize, -1, 0);
    }

    public static Bitmap getAutoMeasureFontBitmap(int width, String txt, int paintColor, int textSize, int strokeColor, float strokeWidth) {
        return getAutoMeasureFontBitmap(width, txt, paintColor, textSize, strokeColor, strokeWidth, false, false, false);
    }

    /**
     * Wraps the text to width using StaticLayout. The bitmap is the layout size plus 4 px.
     */
    public static Bitmap getAutoMeasureFontBitmap(int width, String txt, int paintColor, int textSize, int strokeColor, float strokeWidth, boolean isFakeBoldText, boolean isUnderlineText, boolean isStrikeThruText) {
        if (autoTextPaint == null) {
            autoTextPaint = new TextPaint();
            autoTextPaint.setAntiAlias(true);
        }
        autoTextPaint.setTextSize(textSize);

        StaticLayout staticLayout = new StaticLayout(txt, autoTextPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth() + 4, staticLayout.getHeight() + 4, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        if (strokeColor != -1) {
            autoTextPaint.setColor(strokeColor);
            autoTextPaint.setStrokeWidth(strokeWidth);
            autoTextPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            autoTextPaint.setFakeBoldText(true);
            // The translation stays in effect, so the fill pass also lands at 2,2. With no
            // outline, the canvas is never translated and the fill is drawn at 0,0.
            canvas.translate(2, 2);
            staticLayout.draw(canvas);
            autoTextPaint.setFakeBoldText(false);
        }
        autoTextPaint.setStrokeWidth(0);
        autoTextPaint.setColor(paintColor);

        autoTextPaint.setUnderlineText(isUnderlineText);
        autoTextPaint.setStrikeThruText(isStrikeThruText);
        autoTextPaint.setFakeBoldText(isFakeBoldText);

        staticLayout.draw(canvas);

        return bitmap;
    }

    /**
     * Cached under a key built from every parameter. Example: "g_100_40_-1_true_8". Equal
     * arguments return the same Bitmap instance, so drawing on it changes it for every caller.
     */
    public static Bitmap generateRectangleBitmap(int width, int height, int bgColor, boolean isRound, int radius) {

        String key = "g_" + width + "_" + height + "_" + bgColor + "_" + isRound + "_" + radius;
        Bitmap cacheBitmap = NBitmapManager.getInstance().getBitmapFromMemCache(key);
        if (cacheBitmap == null) {
            Bitmap resultBitmap = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            // Alpha 0 leaves every pixel fully transparent before the shape is drawn.
            canvas.drawColor(Color.argb(0, 1, 1, 1));

            if (shapePaint == null) {
                shapePaint = new Paint();
                shapePaint.setAntiAlias(true);
            }
            shapePaint.setStyle(Paint.Style.FILL);
            shapePaint.setColor(bgColor);

            // The rectangle is inset by 2 px within the bitmap, which is 4 px larger than the
            // requested size.
            RectF rect = new RectF(2, 2, width + 2, height + 2);
            if (isRound) {
                canvas.drawRoundRect(rect, radius, radius, shapePaint);
            } else {
                canvas.drawRect(rect, shapePaint);
            }
            NBitmapManager.getInstance().addBitmapToMemoryCache(key, resultBitmap);
            cacheBitmap = resultBitmap;
        }
        return cacheBitmap;
    }


    public static Bitmap generateRoundRectangleBitmap(int width, int height, int bgColor, int radius) {
        return generateRectangleBitmap(width, height, bgColor, true, radius);
    }


    public static Bitmap generateRoundStokeRectangleBitmap(int width, int height, int bgColor, int radius, float stokeWidth) {
        return generateStokeRectangleBitmap(width, height, bgColor, true, radius, stokeWidth);
    }

    /**
     * The "gs_" prefix keeps stroked shapes apart from filled ones of the same size. This call
     * leaves shapePaint in STROKE style, and the fill methods set their style again.
     */
    public static Bitmap generateStokeRectangleBitmap(int width, int height, int bgColor, boolean isRound, int radius, float stokeWidth) {
        String key = "gs_" + width + "_" + height + "_" + bgColor + "_" + isRound + "_" + radius + "_" + stokeWidth;
        Bitmap cacheBitmap = NBitmapManager.getInstance().getBitmapFromMemCache(key);
        if (cacheBitmap == null) {
            Bitmap resultBitmap = Bitmap.createBitmap(width + 4, height + 4, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            canvas.drawColor(Color.argb(0, 1, 1, 1));

            if (shapePaint == null) {
                shapePaint = new Paint();
                shapePaint.setAntiAlias(true);
            }
            shapePaint.setStyle(Paint.Style.STROKE);
            shapePaint.setStrokeWidth(stokeWidth);
            shapePaint.setColor(bgColor);

            RectF rect = new RectF(2, 2, width + 2, height + 2);
            if (isRound) {
                canvas.drawRoundRect(rect, radius, radius, shapePaint);
            } else {
                canvas.drawRect(rect, shapePaint);
            }
            NBitmapManager.getInstance().addBitmapToMemoryCache(key, resultBitmap);
            cacheBitmap = resultBitmap;
        }
        return cacheBitmap;
    }

    public static Bitmap generateCircleBitmap(int radius, int bgColor) {
        return generateCircleBitmap(radius, bgColor, Paint.Style.FILL);
    }

    /**
     * Not cached. The bitmap is 2 * radius square and the circle radius is radius - 3, so edges
     * stay inside. Example: radius 20 gives 40x40 with a circle of 17.
     */
    public static Bitmap generateCircleBitmap(int radius, int bgColor, Paint.Style paintStyle) {
        Bitmap resultBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawColor(Color.argb(0, 1, 1, 1));

        if (shapePaint == null) {
            shapePaint = new Paint();
            shapePaint.setAntiAlias(true);
        }
        shapePaint.setStyle(paintStyle);
        shapePaint.setColor(bgColor);
        canvas.drawCircle(radius, radius, radius - 3, shapePaint);
        return resultBitmap;
    }

    /**
     * Fixed width bgWidth with the text centred. Example: bgWidth 200 and text 80 wide gives x =
     * 60. Text wider than bgWidth gets a negative x and is clipped. Height is descent - ascent +
     * 2.
     */
    public static Bitmap getFontBitmapWithWidth(String txt, int paintColor, int textSize, int bgWidth) {
        if (autoTextPaint == null) {
            autoTextPaint = new TextPaint();
            autoTextPaint.setAntiAlias(true);
        }
        autoTextPaint.setTextSize(textSize);
        Paint.FontMetrics fm = autoTextPaint.getFontMetrics();
        int w = (int) autoTextPaint.measureText(txt);
        int h = (int) (fm.descent - fm.ascent);
        if (w == 0) {
            h = w = textSize;
        }
        Bitmap bitmap = Bitmap.createBitmap(bgWidth, h + 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        autoTextPaint.setColor(paintColor);
        canvas.drawText(txt, bgWidth / 2 - w / 2, -fm.ascent, autoTextPaint);

        return bitmap;
    }

}
