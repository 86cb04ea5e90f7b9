/*
 * Bottom popup offering three actions for getting a head image: take a picture, pick a picture, or
 * cancel. Take and pick forward to the matching HeadCallBack method. Only cancel dismisses the
 * popup, so after take or pick it stays open until the caller closes it.
 */
package vr.show.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import vr.show.R;

public class HeadModePop extends PopupWindow implements View.OnClickListener{
	
	private HeadCallBack callBack;
	private TextView takeView,pickView,cancelView;
	private View contentView;
	private Context context;
	public HeadModePop(Context context,HeadCallBack callBack){
		this.context = context;
		this.callBack = callBack;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_get_head_method, null);
		takeView  = (TextView) contentView.findViewById(R.id.take_picture);
		pickView = (TextView) contentView.findViewById(R.id.pick_picture);
		cancelView = (TextView) contentView.findViewById(R.id.head_change_cancel);
		takeView.setOnClickListener(this);
		pickView.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setAnimationStyle(R.style.anim_sex);
	}
	/**
	 * The caller supplies both actions. Neither is called when the user cancels.
	 */
	public interface HeadCallBack{
		public void take();
		public void pick();
	}
	/**
	 * Take and pick leave the popup showing. Only the cancel view dismisses it.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.take_picture:
			callBack.take();
			break;
		case R.id.pick_picture:
			callBack.pick();
			break;
		case R.id.head_change_cancel:
			dismiss();
			break;
		}
	}
	
}
