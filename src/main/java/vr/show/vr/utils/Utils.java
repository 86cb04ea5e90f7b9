package vr.show.vr.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.videolan.libvlc.LibVLC;

import com.brisato.vr.utils.PreferencesUtil;

import vr.show.R;
import vr.show.data.SubItemData;
import vr.show.data.Video;
import vr.show.data.VideoData;
import vr.show.data.VideoEntity;

/**
 * Texture and text helpers for the VR player (GL thread), its preferences and data mapping.
 */
public class Utils {
    private static final String PREF_NAME = "vr_player";

    /** Uploads and recycles the bitmap; a missing bitmap gives a plain grey texture. */
    public static int initTexture(Bitmap bitmap) {
        return initTexture(bitmap, true);
    }

    public static int initTexture(Bitmap bitmap, boolean recycle) {
        if (bitmap == null) {
            return TextureUtil.initTexture(getBitmapRect(2, 2, Color.DKGRAY), true);
        }
        return TextureUtil.initTexture(bitmap, recycle);
    }

    public static int initTexture(Resources res, int resId) {
        return initTexture(getResBitmap(res, resId), true);
    }

    public static int initTexture(String text, int size, int w, int h) {
        return initTexture(text, size, w, h, Color.WHITE);
    }

    public static int initTexture(String text, int size, int w, int h, int color) {
        return initTexture(generateStr(text, size, color, w, h, true), true);
    }

    public static int initTexture(String text, int size, int color, int w, int h, boolean center) {
        return initTexture(generateStr(text, size, color, w, h, center), true);
    }

    /** A button: text centred on a solid background. */
    public static Bitmap generateStr(int bgColor, String text, int size, int textColor, int w, int h) {
        Bitmap bitmap = generateStr(text, size, textColor, w, h, true);
        Bitmap result = getBitmapRect(w, h, bgColor);
        new Canvas(result).drawBitmap(bitmap, 0, 0, null);
        bitmap.recycle();
        return result;
    }

    /** One line of text, centred when center is set, otherwise left-aligned and vertically centred. */
    public static Bitmap generateStr(String text, float size, int color, int w, int h, boolean center) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        String s = text == null ? "" : text;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float y = (h - fm.bottom - fm.top) / 2;
        float x = center ? (w - paint.measureText(s)) / 2 : 0;
        canvas.drawText(s, x, y, paint);
        return bitmap;
    }

    public static Bitmap generateWLT(String text, float size, int color, int w, int h, Layout.Alignment align) {
        return generateWLT(text, size, color, w, h, align, true);
    }

    /** Wrapped lines with the given alignment, vertically centred when middle is set, else from the top. */
    public static Bitmap generateWLT(String text, float size, int color, int w, int h, Layout.Alignment align, boolean middle) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text == null ? "" : text, paint, w, align, 1.0f, 0, false);
        if (middle) {
            canvas.translate(0, (h - layout.getHeight()) / 2f);
        }
        layout.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapRect(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A rounded rectangle (corner radius half the height) on a transparent ground. */
    public static Bitmap getBitmapRectWithEdge2(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, w, h), h / 2f, h / 2f, paint);
        return bitmap;
    }

    /** A play-mode icon with its caption; focused icons get a highlighted caption backdrop. */
    public static int initTextureMode(Resources res, int resId, String name, boolean focused, boolean recycle) {
        Bitmap icon = getResBitmap(res, resId);
        Bitmap bitmap = TextureUtil.getBitmap(icon, name);
        if (focused) {
            Bitmap back = getBitmapRect(bitmap.getWidth(), bitmap.getHeight(), res.getColor(R.color.btn_bg));
            new Canvas(back).drawBitmap(bitmap, 0, 0, null);
            bitmap.recycle();
            bitmap = back;
        }
        icon.recycle();
        return initTexture(bitmap, recycle);
    }

    public static int initTextureDecode(Resources res, int resId, String name, boolean recycle) {
        Bitmap icon = getResBitmap(res, resId);
        Bitmap bitmap = TextureUtil.getBitmap(icon, name);
        icon.recycle();
        return initTexture(bitmap, recycle);
    }

    /**
     * The online tile: the cached thumbnail (or the default one), with the title below when
     * withName is set. [0] is the texture id.
     */
    public static int[] initTextureVideo(Context context, VideoEntity video, boolean withName) {
        // The loader hands out a copy, so it is recycled like the default one.
        Bitmap bitmap = LocalImageLoader.getInstance().loadImageFromNet(video.getThumLink(), 256, 256);
        if (bitmap == null) {
            bitmap = getResBitmap(context.getResources(), R.drawable.ic_vr_video_thumbnil);
        }
        Bitmap tile = withName ? TextureUtil.getBitmap(bitmap, subStringCN(video.getTitle(), 20)) : bitmap;
        if (tile != bitmap) {
            bitmap.recycle();
        }
        return new int[]{initTexture(tile, true)};
    }

    /** The local tile: the cached video frame with the title below in colorHex. */
    public static int initVideoTexture(LibVLC libVLC, Video video, String colorHex) {
        Bitmap bitmap = LocalImageLoader.getInstance().getVideoThumbnail(video.getPath());
        if (bitmap == null) {
            bitmap = LocalImageLoader.getInstance().loadImageVideoThum(libVLC, video.getPath(), 256, 256, 1);
        }
        if (bitmap == null) {
            return initTexture(getBitmapRect(256, 256, Color.DKGRAY), true);
        }
        Bitmap tile = Bitmap.createBitmap(256, 304, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, 256, 256, true), 0, 0, null);
        canvas.drawBitmap(generateStr(subStringCN(video.getTitle(), 20), 24, Color.parseColor(colorHex), 256, 48, true), 0, 256, null);
        return initTexture(tile, true);
    }

    /** The external texture a SurfaceTexture renders video frames into. */
    public static int createTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return texture[0];
    }

    public static int getPrefInt(Context context, String key, int def) {
        return new PreferencesUtil(context, PREF_NAME).getIntData(key, def);
    }

    public static void setPrefInt(Context context, String key, int value) {
        new PreferencesUtil(context, PREF_NAME).saveIntData(key, value);
    }

    public static String subStringCN(String str, int length) {
        return vr.show.utils.Utils.subStringCN(str, length);
    }

    /** "mm:ss", or "hh:mm:ss" when showHours is set. */
    public static String millisToString(long millis, boolean showHours) {
        long seconds = Math.max(0, millis) / 1000;
        if (showHours) {
            return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }

    /** Maps a catalog item, through the app's own mapping, onto the entity the VR lists draw. */
    public static VideoEntity fromSubListItemToVideo(SubItemData item) {
        VideoData data = vr.show.utils.Utils.fromSubListItemToVideo(item);
        VideoEntity entity = new VideoEntity();
        entity.setId(data.getRid());
        entity.setVid(data.getVid());
        entity.setTitle(data.getName());
        entity.setThumUrl(data.getVideoThumbnailUrl());
        entity.setPlayLink(data.getUrl());
        entity.setPlatform(data.getPlatform());
        entity.setFormat(data.getFormat());
        entity.setActor(data.getActor());
        entity.setDirector(data.getDirector());
        entity.setDetail(data.getDetail());
        entity.setSize(data.getSize());
        return entity;
    }

    /** Decodes a bitmap resource, or draws a drawable (e.g. a shape) at its intrinsic size. */
    private static Bitmap getResBitmap(Resources res, int resId) {
        Drawable drawable = res.getDrawable(resId);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 64;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 64;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
