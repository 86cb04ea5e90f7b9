/*
 * Shows a loading screen while every asset under launcher and bmps is queued, then replaces it
 * with DemoLayer once all loads finish. show builds a spinning grid of six green tiles using the
 * shared gaze and confirm listeners, a progress bar and two labels, then queues the assets. Each
 * draw advances the director's asset manager and updates the progress text and bar. It creates the
 * layer exactly once, uploads the scene-light texture once it is available, and draws it on a
 * large sphere before the scene's children.
 */
package demo.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brisato.adx.NVR;
import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexture;
import com.brisato.adx.graphics.NTextureBall;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.scene.NDirector;
import com.brisato.adx.scene.actions.NActions;
import com.brisato.adx.scene.base.NAbstractScene;
import com.brisato.adx.scene.ui.NGridView;
import com.brisato.adx.scene.ui.NImage;
import com.brisato.adx.scene.ui.NProgressBar;
import com.brisato.adx.util.NLogUtil;
import com.brisato.adx.util.NMatrixState;
import com.brisato.lib.vr.NVREye;

import demo.DemoGlobal;

import java.io.IOException;

public class DemoScene 
extends NAbstractScene {
	
	public String senceLightKey = "launcher/sence_light.jpg";
	private NTextureBall ball;
	private int senceTexureId;
	private DemoLayer layer;
	private NProgressBar progressBar;
	private DemoLabel loadingLabel, progressLabel;
	private boolean firstTrigger = false;

	@Override
	public void show() {
		super.show();
		NGridView anchor = new NGridView(3, 3);
		anchor.setPosition(2, 0, -3);
		anchor.setSpcing(0.1f, 0.1f);
		// The grid is created 3 by 3 but reset to 3 columns and 2 rows, which the six images below
		// fill exactly.
		anchor.setColumnsRows(3, 2);
		anchor.toCenter();
		// One green texture rect is shared by all six tiles.
		NTexureRect imgTextureRect = new NTexureRect(NBitmapFont.generateRectangleBitmap(100, 100, Color.GREEN, false, 0), 0.5f, 0.5f);
		for(int i=0;i<6;i++) {
			NImage image = new NImage(imgTextureRect);
			image.setName("img_"+i);
			image.setLookAtListener(DemoGlobal.scaleLookAtListener);
			image.setConfirmListener(DemoGlobal.confirmListener);
			anchor.addChild(image);
		}
		
		anchor.setRotationY(-45);
		addChild(anchor);
		
		// Two actions are queued on the grid: a 2-unit rise in y and a full turn about y, each
		// with duration argument 5.
		anchor.addAction(NActions.moveBy(anchor, 0, 2, 0, 5));
		anchor.addAction(NActions.rotateBy(anchor, 0, 360, 0, 5));
		
		Bitmap progressBg = NBitmapFont.generateRectangleBitmap(100, 50, Color.WHITE, false, 0);
		Bitmap progressLight = NBitmapFont.generateRectangleBitmap(100, 50, Color.GREEN, false, 0);
		progressBar = new NProgressBar(2, 0.1f, progressBg, progressLight);
		progressBar.setPosition(0, 0.5f, -4);
		// Max is 1 because the manager's progress, passed straight in each draw, is a fraction
		// from 0 to 1.
		progressBar.setMax(1);
		addChild(progressBar);
		
		ball = new NTextureBall();
		
		loadingLabel = new DemoLabel(1.6f, 0.3f, NBitmapFont.getFontBitmap("正在加载资源中...", Color.WHITE, 30));
		// Starts without a bitmap; draw fills its text while loading runs.
		progressLabel = new DemoLabel(0.4f, 0.3f, null);
		loadingLabel.setPosition(0, 0, -4);
		progressLabel.setPosition(1, 0, -4);
		addChild(loadingLabel);
		addChild(progressLabel);
		
		try {
            String[] fileNames = NVR.app().getAssets().list("launcher");
            for(String fileName : fileNames) {
            	NDirector.getInstance().getAssetManager().load("launcher/"+fileName);
            }
            fileNames = NVR.app().getAssets().list("bmps");
            for(String fileName : fileNames) {
            	NDirector.getInstance().getAssetManager().load("bmps/"+fileName);
            }
        } catch (IOException e) {
        	NLogUtil.e(e.getLocalizedMessage(), e);
        }
	}

	@Override
	public void draw(NBatch batch, NVREye eye) {
		boolean isLoaded = NDirector.getInstance().getAssetManager().update();
		if (!isLoaded) {
			// Fraction to percent, e.g. 0.37 becomes 37 and the label reads "(37/100)".
			int progress = (int) (NDirector.getInstance().getAssetManager().getProgress()*100);
			progressLabel.setText("("+progress+"/100)");
		}else if (!firstTrigger) {
			firstTrigger = true;
			loadingLabel.remove();
			progressLabel.remove();
			layer = new DemoLayer(6, 4);
			addChild(layer);
		}
		progressBar.setProgress(NDirector.getInstance().getAssetManager().getProgress());
		
		// An id of 0 means the texture has not been uploaded yet; binding it produces the id
		// reused every later frame.
		if (senceTexureId == 0 && NDirector.getInstance().getAssetManager().isLoaded(senceLightKey)) {
			NTexture texture = new NTexture(NDirector.getInstance().getAssetManager().get(senceLightKey));
			texture.bind();
			senceTexureId = texture.getTextureId();
		}
		
		if (senceTexureId > 0) {
			NMatrixState.pushMatrix();
			// Turned 90 degrees about y and scaled 50 so the textured sphere surrounds the viewer;
			// it is drawn before super.draw so the children render after it.
			NMatrixState.rotate(-90, 0, 1, 0);
			NMatrixState.scale(50, 50, 50);
			ball.drawSelf(senceTexureId, 1f);
			NMatrixState.popMatrix();
		}
		
		super.draw(batch, eye);
	}

}
