package com.brisato.adx.scene;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.MotionEvent;
import android.view.View;

import com.brisato.adx.asset.NAssetManager;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.base.NAbstractScene;
import com.brisato.adx.util.NLogUtil;
import com.brisato.adx.util.NMatrixState;
import com.brisato.lib.vr.BrisatoVRView;
import com.brisato.lib.vr.HeadInfo;
import com.brisato.lib.vr.NVREye;
import com.brisato.lib.vr.NVRViewPort;
import com.brisato.lib.vr.StereoRenderer;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Runs the current scene on the VR view: per frame it clears the screen, then draws the scene once
 * per eye with that eye's projection and view. A tap on the view confirms the looked-at actor at
 * the start of the next frame, on the render thread.
 */
public class NDirector implements StereoRenderer {
	private static final float CAMERA_Z = 0.01f;
	private static final NDirector instance = new NDirector();

	public static NDirector getInstance() {
		return instance;
	}

	private BrisatoVRView vrView;
	private NAbstractScene scene;
	private NAbstractScene nextScene;
	private NBatch batch;
	private final NAssetManager assetManager = new NAssetManager();
	private final float[] camera = new float[16];
	private final float[] cameraView = new float[16];
	private long lastDrawTime;
	private float deltaTime;
	private volatile boolean touchPending;

	private NDirector() {
	}

	public void initVRView(BrisatoVRView view) {
		vrView = view;
		vrView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchPending = true;
				}
				return true;
			}
		});
	}

	/** The scene is created now and shown at the start of the next frame. */
	public void runScene(Class<? extends NAbstractScene> sceneClass) {
		try {
			nextScene = sceneClass.newInstance();
		} catch (Exception e) {
			NLogUtil.e("runScene failed: " + sceneClass, e);
		}
	}

	public NAbstractScene getScene() {
		return scene;
	}

	public float getDeltaTime() {
		return deltaTime;
	}

	public NAssetManager getAssetManager() {
		return assetManager;
	}

	@Override
	public void onSurfaceCreated(EGLConfig config) {
		GLES20.glClearDepthf(1.0f);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		GLES20.glDepthFunc(GLES20.GL_LEQUAL);
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		batch = new NBatch();
	}

	@Override
	public void onSurfaceChanged(int width, int height) {
	}

	@Override
	public void onRendererShutdown() {
	}

	@Override
	public void onPreFrame(HeadInfo headInfo) {
		GLES20.glClearColor(0.1f, 0.1f, 0.2f, 1);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		if (nextScene != null) {
			if (scene != null) {
				scene.dismiss();
			}
			scene = nextScene;
			nextScene = null;
			scene.show();
		}
		if (touchPending) {
			touchPending = false;
			if (scene != null) {
				scene.touchDown();
			}
		}
	}

	@Override
	public void onDrawEye(NVREye eye) {
		long now = System.nanoTime();
		deltaTime = lastDrawTime == 0 ? 0 : (now - lastDrawTime) / 1e9f;
		lastDrawTime = now;
		if (scene == null || batch == null) {
			return;
		}
		NMatrixState.setProjectFrustum(eye.getPerspectiveMatrix());
		Matrix.setLookAtM(camera, 0, 0, 0, CAMERA_Z, 0, 0, 0, 0, 1, 0);
		NMatrixState.setOriginaCamera(camera);
		Matrix.multiplyMM(cameraView, 0, eye.getView(), 0, camera, 0);
		NMatrixState.copyMVMatrix(cameraView);
		scene.draw(batch, eye);
	}

	@Override
	public void onFinFrame(NVRViewPort viewPort) {
	}
}
