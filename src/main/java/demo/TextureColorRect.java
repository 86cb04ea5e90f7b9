package demo;

import android.content.Context;

/**
 * A w x h colour rect of the demo renderer; it is only created and kept.
 */
public class TextureColorRect {
	private final Context context;
	private final float width;
	private final float height;

	public TextureColorRect(Context context, float width, float height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}
}
