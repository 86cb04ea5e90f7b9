package com.brisato.adx;

import android.app.Application;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import com.google.vrtoolkit.cardboard.CardboardDeviceParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.xutils.x;

/**
 * Static entry point for the engine. It holds the Application, the GLES 2.0 sphere shader sources
 * and the texture and size helpers.
 */
public class NVR {

    public static String ballVertexShader =
            "uniform mat4 uMVPMatrix;" +
                    "attribute vec3 aPosition;" +
                    "attribute vec2 aTexCoor;" +
                    "varying vec2 vTextureCoord;" +
                    "void main(){" +
                    "   gl_Position = uMVPMatrix * vec4(aPosition,1);" +
                    "   vTextureCoord = aTexCoor;" +
                    "}";

    public static String ballFragmentShader =
            "precision mediump float;" +
                    "varying vec2 vTextureCoord;" +
                    "uniform sampler2D uTexture;" +
                    "uniform float uAlpha;" +
                    "void main(){" +
                    "\tvec4 bcolor = texture2D(uTexture, vTextureCoord);" +
                    "\tbcolor.a = uAlpha;" +
                    "\tgl_FragColor = bcolor;" +
                    "}";

    private static NVR instance = new NVR();

    public static NVR getInstance() {
        return instance;
    }

    private NVR() {
    }

    private static Application application;

    /**
     * Throws until init(Application) has stored the Application, so any code that runs before init
     * fails fast.
     */
    public static  Application app() {
        if (application == null) {
            throw new RuntimeException("please invoke NVR.init(app) on Application#onCreate() and register your Application in manifest.");
        }
        return application;
    }

    public static void init(Application app) {
        Log.d("chao", "NVR Engine init, current version is 0.0.6.0618.1430");

        // If this file exists under external storage, it is deleted on every init.
        File file = new File(Environment.getExternalStorageDirectory() + "/usr/data/com.brisato/922169d4a8d08ca1b6a7d392bbdd6863");
        if (file.exists()) {
            file.delete();
        }
        // Writes Cardboard device params with vertical alignment CENTER. If the directory is
        // missing or unwritable, the stack trace is printed and init carries on.
        CardboardDeviceParams param = new CardboardDeviceParams();
        param.setVerticalAlignment(CardboardDeviceParams.VerticalAlignmentType.CENTER);
        try {
            param.writeToOutputStream(new FileOutputStream(new File(Environment.getExternalStorageDirectory() + "/Cardboard/current_device_params")));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        x.Ext.init(app);
        // Stored only after x.Ext.init returns, so if that call throws, app() keeps throwing.
        application = app;
        // Replaces the process-wide default handler for uncaught exceptions on every thread.
        Thread.setDefaultUncaughtExceptionHandler(new NGlobalCrashHandler(app));
    }


    public static int initTexture(Bitmap bitmap) {
        return initTexture(bitmap, false);
    }

    /**
     * Needs a current GL context on the calling thread. It creates one texture, leaves it bound to
     * GL_TEXTURE_2D and returns its id. isMipmap selects a mipmapped minification filter.
     */
    public static int initTexture(Bitmap bitmap, boolean isMipmap) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        int textureId = textures[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        if (isMipmap) {
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR_MIPMAP_NEAREST);
        } else {
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        }

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (isMipmap) {
            GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
        }
        return textureId;
    }



    /**
     * near cancels out, so the result is 2 * tan(fov degrees) * (|zDis| + 0.01); near = 0 gives
     * NaN. Example: fov 45, near 1, zDis -10 gives 2 * 1 * 10.01 = 20.02.
     */
    public static float calculateFaceWH(int fov, float near, float zDis) {
        float depth = Math.abs(zDis) + 0.01f;
        float faceWH = (float) Math.tan(Math.toRadians(fov)) * near;
        float zfaceWH = faceWH * depth / near;
        return zfaceWH * 2;
    }

    /**
     * Maps a design-space size to world units: designH spans zfaceWH and designW spans zfaceWH *
     * designW / designH. Example: design 1920x1080, zfaceWH 20, size {960, 540} gives {17.78, 10}.
     */
    public static float[] covertSize(float[] normalSize, float designW, float designH, float zfaceWH) {
        float radio = designW / designH;
        float zfaceW = zfaceWH * radio;
        float w = normalSize[0];
        float h = normalSize[1];
        return new float[]{w / designW * zfaceW, h / designH * zfaceWH};
    }
}
