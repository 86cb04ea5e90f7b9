/*
 * Turns bitmaps into OpenGL ES 2.0 textures and composes label images in which an icon sits
 * centred near the top of a canvas 1.6 times its size, with white text lines beneath it. The
 * initTexture overloads chain from resource to bitmap to texture and recycle the bitmap by
 * default. The getBitmap overloads decode a raw resource and can add text, given either as a
 * string or as a string resource. computeTextLine splits the text into lines that fit the canvas
 * width. The texture methods issue GL calls, so they need a current GL context on the calling
 * thread.
 */
package vr.show.vr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 纹理加载工具
 */
public class TextureUtil {

    /**
     * 初始化纹理
     *
     * @param bitmap  原始图片
     * @param recycle 是否释放图片
     * @return
     */
    public static int initTexture(Bitmap bitmap, boolean recycle) {
        // Generates one texture name and binds it; the parameter, upload and mipmap calls below
        // all act on this bound texture.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER,
                GLES20.GL_LINEAR_MIPMAP_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER,
                GLES20.GL_LINEAR_MIPMAP_LINEAR);
        // Clamping on both axes stops edge pixels from sampling the opposite side of the image.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // The min filter samples mipmap levels, so the levels are generated after the upload;
        // without them the texture would be incomplete.
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        // GL now holds its own copy of the pixels, so the bitmap can be recycled; a caller passing
        // true must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }

    /**
     * 初始化纹理
     *
     * @param bitmap 原始图片
     * @return
     */
    public static int initTexture(Bitmap bitmap) {
        return initTexture(bitmap, true);
    }

    /**
     * 初始化纹理
     *
     * @param context
     * @param resId   资源图片id
     * @return
     */
    public static int initTexture(Context context, int resId) {
        return initTexture(getBitmap(context, resId));
    }

    public static Bitmap getBitmap(Context context, int resId) {
        // The stream is closed in finally even if decoding throws; an IOException from close is
        // only printed.
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmapTmp;
        try {
            bitmapTmp = BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmapTmp;
    }

    public static Bitmap getBitmap(Context context, int resId, String text) {
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap result;
        try {
            Bitmap bitmapTmp = BitmapFactory.decodeStream(is);
            // The decoded source is recycled once the composed copy exists, so only the returned
            // bitmap stays alive.
            result = getBitmap(bitmapTmp, text);
            bitmapTmp.recycle();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 获取可以绘制文字的最终Bitmap
     *
     * @param context
     * @param resId           资源图片id
     * @param stringResId     资源文字id
     * @return
     */
    public static Bitmap getBitmap(Context context, int resId, int stringResId) {
        return getBitmap(context, resId, context.getString(stringResId));
    }

    /**
     * @param src 原始图片
     * @param str 绘制的文字
     * @return
     */
    public static Bitmap getBitmap(Bitmap src, String str) {
        // For a 100x80 source, the canvas is 160x128, the text size is 20 (80/4 in integer
        // division), and paddingTop is 13 (80/6).
        int originWidth = (int) (src.getWidth() * 1.6f);
        int bitmapHeight = (int) (src.getHeight() * 1.6f);
        // 绘制图像
        float textSize = src
                .getHeight() / 4;
        float paddingTop = src.getHeight() / 6;
        Paint pTxt = new Paint();
        pTxt.setARGB(255, 255, 255, 255);
        pTxt.setTextSize(textSize);
        pTxt.setTypeface(null);
        pTxt.setFlags(Paint.ANTI_ALIAS_FLAG);
        Bitmap bitmapTmp = Bitmap.createBitmap(originWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvasTmp = new Canvas(bitmapTmp);
        // The icon is centred horizontally and drawn 5 px from the top; with the 100-wide source
        // that gives x = (160-100)/2 = 30.
        canvasTmp.drawBitmap(src,
                (originWidth - src.getWidth()) / 2, 5, pTxt);
        // 判断绘制文字的长度
        Paint.FontMetrics fm = pTxt.getFontMetrics();
        pTxt.measureText(str);
        // The full line height from top to bottom of the font box is used as the spacing between
        // lines.
        float textCharacterHeight = (fm.bottom - fm.top);

        String[] lines = computeTextLine(str, pTxt, originWidth);
        for (int i = 0; i < lines.length; i++) {
            // Each line is centred on its own measured width.
            int left = (int) ((originWidth - pTxt
                    .measureText(lines[i])) / 2);
            // The baseline for line i is placed so that the font box of that line ends (i+1) line
            // heights below the icon height plus 5 plus paddingTop.
            canvasTmp.drawText(lines[i], left, src.getHeight() + 5 + paddingTop
                    + (i + 1) * textCharacterHeight - fm.bottom, pTxt);
        }
        return bitmapTmp;
    }

    /**
     * 计算文本应该显示的行数，并返回以行分开后的文本数组
     * @param text         绘制的文字
     * @param textPaint     文字画笔
     * @param originWidth   原始总宽度
     * @return
     */
    private static String[] computeTextLine(String text, Paint textPaint, int originWidth) {
        String[] result;
        float textCharacterWidth = textPaint.measureText(text);
        // This gives the number of canvas widths the text spans; 0 (empty text) or 1 means it fits
        // on one line.
        double divide = Math.ceil(textCharacterWidth / (float) originWidth);
        if (divide != 1 && divide != 0) {
            // This estimates how many characters fit on a line; for example, 30 characters
            // measuring 300 px on a 160-px canvas give a ratio of 1.875, so divide is 2 and
            // distance is floor(30/1.875) = 16.
            int distance = (int) Math.floor(text.length()
                    / (textCharacterWidth / (float) originWidth));
            int index = text.substring(0, distance).lastIndexOf(" ");
            // If there is no space within the first line, the text is cut into divide fixed chunks
            // and the last chunk takes the rest; in the example above the chunks are [0,16) and
            // [16,30).
            if (index == -1) {
                result = new String[(int)divide];
                for (int i = 0; i < divide; i++) {
                    int start = distance * i;
                    int end = distance * (i+1);
                    end = (end >= text.length() || i == divide - 1) ? text.length() : end;
                    result[i] = text.substring(start, end);
                }
            } else {
                // Otherwise the text before the last fitting space becomes the first line, and the
                // part after that space is split again recursively.
                String head = text.substring(0, index);
                String[] childResult = computeTextLine(text.substring(index + 1),
                        textPaint, originWidth);
                result = new String[childResult.length + 1];
                result[0] = head;
                for (int i = 0; i < childResult.length; i++) {
                    result[i + 1] = childResult[i];
                }
            }
        } else {
            result = new String[]{text};
        }
        return result;
    }
}
