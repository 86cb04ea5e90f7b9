/*
 * Builds a panel of UI actors four units in front of the viewer: a translucent bottom panel, an
 * image loaded from a URL, a two-state home button, a title label, a row of five radio dots, a
 * circular progress bar and a scrolling red label. The layer itself is the confirm listener for
 * the image, button, title and marquee. Every confirm rewrites the title with the current time,
 * and a confirm on the home button also scales the whole layer to 1.2. Its cached launcher bitmaps
 * are read at construction, so it must be built after those assets load.
 */
package demo.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brisato.adx.NVR;
import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.graphics.NTexureRect;
import com.brisato.adx.listener.INActorConfirmListener;
import com.brisato.adx.manager.NBitmapManager;
import com.brisato.adx.scene.NActor;
import com.brisato.adx.scene.actions.NActions;
import com.brisato.adx.scene.base.NAbstractLayer;
import com.brisato.adx.scene.ui.NButton;
import com.brisato.adx.scene.ui.NCircleProgressBar;
import com.brisato.adx.scene.ui.NImage;
import com.brisato.adx.scene.ui.NLabel;
import com.brisato.adx.scene.ui.NMarqueeLabel;
import com.brisato.adx.scene.ui.NRadioButton;
import com.brisato.adx.scene.ui.NRadioGroup;
import com.brisato.adx.util.NLogUtil;

import demo.DemoGlobal;

public class DemoLayer 
extends NAbstractLayer
implements INActorConfirmListener {

	/**
	 * Depth of the layer, also used to size the visible face at that distance.
	 */
	public static final int Z_DISTANCE = -4;
	private NLabel titleLabel;
	private NImage bottomPanel;
	private NImage localPlayerImg;
	private NButton homeButton;
	private NRadioGroup radioGroup;
	private NCircleProgressBar circleProgressBar;

	public DemoLayer(float width, float height) {
		super(width, height);
		setZ(Z_DISTANCE);
		// The computed width is only logged and not used for layout.
		float mWidth = NVR.calculateFaceWH(40, 0.1f, Z_DISTANCE);
		NLogUtil.d("Z="+Z_DISTANCE+"平面的宽高："+mWidth);
		bottomPanel = new NImage(2.0f, 0.8f, NBitmapFont.generateRectangleBitmap(200, 50, Color.argb(122, 0, 0, 0), false, 0));
		// Excluded from gaze checks and placed just behind the other children (z -0.201 against 0)
		// so it acts as a backdrop.
		bottomPanel.setCheckLookAt(false);
		bottomPanel.setPosition(0, -2.2f, -0.201f);
		addChild(bottomPanel);
		
		// Read from the bitmap memory cache; DemoScene builds this layer only after its asset
		// manager reports everything loaded.
		localPlayerImg = new NImage(1.1f, 0.64f, NBitmapManager.getInstance().getBitmapFromMemCache("launcher/icon_lcoalplayer.png"));
		addChild(localPlayerImg);
				
		localPlayerImg.setImageUrl("http://img4.imgtn.bdimg.com/it/u=4236942158,2307642402&fm=21&gp=0.jpg");
		// Grows on gaze through the shared listener, while confirms come back to this layer.
		localPlayerImg.setLookAtListener(DemoGlobal.scaleLookAtListener);
		localPlayerImg.setConfirmListener(this);
		localPlayerImg.getTexureRect().setU2V2(0.2f, 1f);
		
		homeButton = new NButton(
				0.5f, 0.5f, 
				new Bitmap[] {
						NBitmapManager.getInstance().getBitmapFromMemCache("launcher/qj_back_0.png"),
						NBitmapManager.getInstance().getBitmapFromMemCache("launcher/qj_back_1.png")
				}
			);
		homeButton.setPosition(0, -2, 0);
		homeButton.setConfirmListener(this);
		// Tag 11 is what onConfirm checks to trigger the layer scale.
		homeButton.setTag(11);
		addChild(homeButton);
		
		titleLabel = new NLabel(2, 0.5f, 200, "标题文本显示size=30，Color.WHITE", 30, Color.WHITE);
		titleLabel.setPosition(0, 2, 0);
		titleLabel.setCheckLookAt(true);
		// Tag 10 is not checked in onConfirm, so the title only gets the common text update.
		titleLabel.setTag(10);
		titleLabel.setConfirmListener(this);
		addChild(titleLabel);
		
		radioGroup = new NRadioGroup(2, 0.3f);
		radioGroup.setPosition(0, -2.6f, 0);
		// One texture rect is shared by all five radio buttons.
		NTexureRect doTexureRect = new NTexureRect(0.2f, 0.2f);
		Bitmap dotNormalBmp = NBitmapFont.generateCircleBitmap(50, Color.WHITE);
		Bitmap dotCheckedBmp = NBitmapFont.generateCircleBitmap(50, Color.BLUE);
		for (int i = 0;i<5;i++) {
			NRadioButton radioButton = new NRadioButton(0.2f, 0.2f, new Bitmap[]{dotNormalBmp, dotCheckedBmp});
			radioButton.setTexureRect(doTexureRect);
			// With width 0.2 the step is 0.3, so with the group at x 0 the five dots sit at -0.6,
			// -0.3, 0, 0.3 and 0.6, centred on the group.
			float distance = radioButton.getWidth()+0.1f;
			radioButton.setX(radioGroup.getX() - distance*2 + i*distance);
			radioGroup.addChild(radioButton);
		}
		// Preselects the dot at index 3 before the group is added to the layer.
		radioGroup.setChecked(3);
		addChild(radioGroup);
		
		Bitmap bgBmp = NBitmapManager.getInstance().getBitmapFromMemCache("launcher/qj_download_0.png");
		Bitmap progressBmp = NBitmapManager.getInstance().getBitmapFromMemCache("launcher/qj_circle_light.png");
		circleProgressBar = new NCircleProgressBar(0.5f, 0.5f, bgBmp, progressBmp);
		// Starts the circular bar at a fixed progress value of 10.
		circleProgressBar.setProgress(10);
		circleProgressBar.setPosition(0, 0, 1);
		addChild(circleProgressBar);
		
		NMarqueeLabel marqueeLabel = new NMarqueeLabel(2f, 0.5f, "跑马灯测试文本显示1234567890abcdefghijkmnopqrstuvwxyz", 30, Color.RED);
		marqueeLabel.setPosition(0, -4f, 0f);
		marqueeLabel.setConfirmListener(this);
		addChild(marqueeLabel);
		// Speed is set after the label has been added; it scrolls the long red text.
		marqueeLabel.setMoveSpeed(0.5f);
	}
	
	@Override
	public void beforeDraw(NBatch batch) {
	}
	
	@Override
	public void afterDraw(NBatch batch) {
		
	}
	
	@Override
	public void onConfirm(NActor target) {
		NLogUtil.d("点击："+target.toString());
		titleLabel.setText("测试文本变化"+System.currentTimeMillis());
		// Only the home button (tag 11) scales the layer; 1.2 is the target scale and 0.5 the
		// duration argument.
		if (target != null && target.getTag() == 11) {
			addAction(NActions.scaleAction(this, 1.2f, 0.5f));
		}
	}
}
