/*
 * Actor showing a bitmap whose text can be replaced: setText renders the string as a white size-30
 * font bitmap.
 */
package demo.ui;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.brisato.adx.font.NBitmapFont;
import com.brisato.adx.graphics.NBatch;
import com.brisato.adx.scene.NActor;

public class DemoLabel 
extends NActor {

	public DemoLabel(float width, float height, Bitmap bitmap) {
		super(width, height, bitmap);
	}

	@Override
	public void beforeDraw(NBatch batch) {
	}

	@Override
	public void afterDraw(NBatch batch) {
	}
	
	public void setText(String text) {
		Bitmap bitmap = NBitmapFont.getFontBitmap(text, Color.WHITE, 30);
		// Writes into the texture the actor already holds instead of creating a new one.
		getTexureRect().getTexture().setBitmap(bitmap, true);
	}
}
