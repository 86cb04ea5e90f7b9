/*
 * Builds a full-screen, focusable popup that shows the supplied bitmap in its head_layout image
 * view, using a custom animation style. The constructor stores the SaveOrUploadCall, whose two
 * methods are the save and upload actions a caller provides.
 */
package vr.show.ui.popup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import vr.show.R;

public class ChangeHeadPop extends PopupWindow {
	
	private View contentView;
	private ImageView headLayout;
	private SaveOrUploadCall call;
	public ChangeHeadPop(Context context,Bitmap head,SaveOrUploadCall call){
		this.call = call;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_change_head, null);
		headLayout = (ImageView) contentView.findViewById(R.id.head_layout);
		headLayout.setImageBitmap(head);
		setContentView(contentView);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background lets a focusable PopupWindow close on the back key or an outside
		// touch on older Android releases.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.anim_change_head);
	}
	public interface SaveOrUploadCall{
		public void save();
		public void upload();
	}
}
