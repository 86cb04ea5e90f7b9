/*
 * Stereo renderer that draws one textured quad four units ahead of each eye while images from the
 * bmps asset folder load. onSurfaceCreated sets GL state, queues every file in that folder and
 * creates the actor, batch and matrices, so it must run before the frame callbacks. onPreFrame
 * clears the buffers and records the head pose. onDrawEye advances loading and logs progress, or
 * once logs free memory. It builds the eye's view matrix, draws the actor, and gives it the cover
 * texture the first time loading is complete.
 */
package demo;

import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.brisato.adx.NVR;
import com.brisato.adx.asset.NAssetManager;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.util.NLogUtil;
import com.brisato.adx.util.NMatrixState;
import com.brisato.lib.vr.HeadInfo;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRViewPort;
import com.brisato.lib.vr.StereoRenderer;

import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;

public class NVRDemoRender
implements StereoRenderer {
	private static final float Z_NEAR = 1;
	private static final float Z_FAR = 100;
	/**
	 * The camera sits this far along +z and looks back at the origin.
	 */
	private static final float CAMERA_Z = 0.01f;
	
	private NAssetManager assetManager;
	private NActor actor;
	private NBatch batch;
	private TextureColorRect textureColorRect;
	private String cover_key = "bmps/def_cover.jpg";
	private float[] camera;
	private float[] cameraView;
	private boolean isFirstLog;
	private HeadInfo headInfo;
	private float[] eulerAngles = new float[3];
	private NVRDemoWorld world;
	private Context context;
	
	public void onConfirm() {
	}
	
	public NVRDemoRender(Context context, NVRDemoWorld world) {
		this.context = context;
		this.world = world;
	}
	
	public Context getContext() {
		return context;
	}
	
	@Override
	public void onSurfaceCreated(EGLConfig config) {
		GLES20.glClearDepthf(1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		// LEQUAL lets fragments at equal depth pass, so coplanar quads drawn later are not
		// rejected.
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);

		GLES20.glEnable(GLES20.GL_BLEND); 
		// Standard alpha blending so transparent texels show what lies behind.
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		assetManager = new NAssetManager();
		try {
            String[] fileNames = context.getAssets().list("bmps");
            for(String fileName : fileNames) {
            	assetManager.load("bmps/"+fileName);
            }
        } catch (IOException e) {
        	// On failure only the files queued before the error stay in the manager.
        	NLogUtil.e(e.getLocalizedMessage(), e);
        }
		// A 0.8 by 0.6 quad with empty draw hooks; it starts without a texture, which onDrawEye
		// assigns later.
		actor = new NActor(0.8f, 0.6f) {
			
			@Override
			public void beforeDraw(NBatch paramNBatch) {
			}
			
			@Override
			public void afterDraw(NBatch paramNBatch) {
			}
		};
		actor.setZ(-4.0f);
		batch = new NBatch();
		textureColorRect = new TextureColorRect(getContext(), 0.6f, 0.6f);
		camera = new float[16];
		cameraView = new float[16];
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
	}

	@Override
	public void onPreFrame(HeadInfo headInfo) {
		GLES20.glClearColor(0.1f, 0.1f, 0.2f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		this.headInfo = headInfo;
		headInfo.getEulerAngles(eulerAngles, 0);
	}
	
	@Override
	public void onDrawEye(NVREye eye) {
		// update steps the loader and returns true once every queued asset has loaded; it runs
		// every eye, so twice per frame.
		boolean isLoaded = assetManager.update();
		// isFirstLog limits the memory log to once; availMem is in bytes, so 524288000 bytes logs
		// as 512000 (kilobytes).
		if (isLoaded && !isFirstLog) {
			isFirstLog = true;
			ActivityManager activityManager = (ActivityManager) NVR.app().getSystemService(Context.ACTIVITY_SERVICE);
			MemoryInfo memoryInfo = new MemoryInfo();
			activityManager.getMemoryInfo(memoryInfo);
			NLogUtil.d("资源全部加载完毕，可用内存："+memoryInfo.availMem/1024);
		}
		if (!isLoaded) {
			NLogUtil.d("资源加载进度： "+assetManager.getProgress());
		}
		NMatrixState.setProjectFrustum(eye.getPerspectiveMatrix());
		// Each eye looks from (±0.0002, 0, 0.01) toward the origin with y up: the left eye is
		// shifted to +x, the right to -x.
		Matrix.setLookAtM(camera, 0, eye.getType() == NVREye.TYPE.LEFT ? 0.0002f : -0.0002f, 0.0f, CAMERA_Z, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);
		// Result is eyeView × camera, so the camera transform applies to vertices first, then the
		// eye's view.
		Matrix.multiplyMM(cameraView, 0, eye.getView(), 0, camera, 0);
		NMatrixState.copyMVMatrix(cameraView);
		
		batch.begin();
		if (isLoaded) {
			// The null check makes the cover texture get created only once, on the first loaded
			// frame.
			if (actor.getTexureRect().getTexture() == null) {
				NTexture texture = new NTexture(assetManager.get(cover_key));
				actor.getTexureRect().setTexture(texture);
			}
		}
		actor.draw(batch);
		batch.end();
	}

	@Override
	public void onFinFrame(NVRViewPort viewPort) {
	}

	@Override
	public void onRendererShutdown() {
	}

}
