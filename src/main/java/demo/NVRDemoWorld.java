/*
 * GL surface view that requests an OpenGL ES 2 context and picks an EGL config, preferring 4x
 * multisampling. Rendering goes to the shared NDirector, which is bound to this view and told to
 * run DemoScene, then installed as a continuous renderer. An NVRDemoRender is also built with this
 * view and context.
 */
package demo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.brisato.adx.scene.NDirector;
import com.brisato.lib.vr.BrisatoVRView;

import demo.ui.DemoScene;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class NVRDemoWorld extends BrisatoVRView {
	
	private NVRDemoRender sceneRender;
	
	public NVRDemoWorld(Context context) {
		super(context);
		init(context);
	}

	public NVRDemoWorld(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// GLSurfaceView requires the client version and config chooser to be set before
		// setRenderer, which this init does last.
		setEGLContextClientVersion(2);
		setOptMode(false);
		setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {

			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// window surface, OpenGL ES 2 renderable (bit 4), 4x multisampling
				int[] attributes = { EGL10.EGL_SURFACE_TYPE, EGL10.EGL_WINDOW_BIT,
									EGL10.EGL_RENDERABLE_TYPE, 4,
									EGL10.EGL_RED_SIZE, 8,
									EGL10.EGL_GREEN_SIZE, 8,
									EGL10.EGL_BLUE_SIZE, 8,
									EGL10.EGL_DEPTH_SIZE, 8,
									EGL10.EGL_SAMPLE_BUFFERS, 1,
									EGL10.EGL_SAMPLES, 4,
									EGL10.EGL_STENCIL_SIZE, 0,
									EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] configCounts = new int[1];
				// Asks for at most one matching config. If none matches, the query is repeated
				// without multisampling.
				egl.eglChooseConfig(display, attributes, configs, 1, configCounts);
				if (configCounts[0] == 0) {
					// The indices count from zero over key/value pairs: EGL_SAMPLE_BUFFERS is the
					// key at 12, so its value is at 13; EGL_SAMPLES is at 14, value at 15.
					attributes[13] = 0; // EGL_SAMPLE_BUFFERS
					attributes[15] = 0; // EGL_SAMPLES
					egl.eglChooseConfig(display, attributes, configs, 1, configCounts);
				}
				// If the fallback query also matches nothing, configs[0] is still null and that is
				// returned.
				return configs[0];
			}
			
		});
		
		sceneRender = new NVRDemoRender(context, this);
		// The director is bound to the view and given its scene before it is installed as the
		// renderer.
		NDirector.getInstance().initVRView(this);
		NDirector.getInstance().runScene(DemoScene.class);
		setRenderer(NDirector.getInstance());
		// Frames are drawn continuously rather than on request, which the per-frame asset loading
		// in DemoScene relies on to advance.
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}
}
