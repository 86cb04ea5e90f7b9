/*
 * Bottom popup for choosing between two labels, man and women, each paired with an underline view.
 * Tapping a label marks that pair selected, clears the other pair and records 0 or 1 in sex. The
 * confirm button passes the stored value to SexCallBack and then dismisses. A touch released above
 * the inner pop_layout also dismisses, without calling back.
 */
package vr.show.ui.popup;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import vr.show.R;

public class ChangeSexPop extends PopupWindow implements View.OnClickListener{
	
	private View contentView;
	private TextView mView,wView;
	private Button confirmBtn;
	private View wUndlerView,mUnderLine;
	private SexCallBack sexCallBack;
	/**
	 * Holds 0 for the man label or 1 for the women label. Java's default of 0 matches the man
	 * selection set in the constructor, so confirming without tapping reports 0.
	 */
	private int sex;
	public ChangeSexPop(Context context,SexCallBack sexCallBack){
		this.sexCallBack = sexCallBack;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater.inflate(R.layout.pop_change_sex, null);
		mView = (TextView) contentView.findViewById(R.id.man_txt);
		mUnderLine = contentView.findViewById(R.id.underline_m);
		wView = (TextView) contentView.findViewById(R.id.women_txt);
		wUndlerView = contentView.findViewById(R.id.underline_w);
		confirmBtn = (Button) contentView.findViewById(R.id.sex_confirm_btn);
		mView.setOnClickListener(this);
		wView.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		setFocusable(true);
		setContentView(contentView);
		
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.anim_sex);
		
		// The initial visual state must agree with the default value of sex.
		mView.setSelected(true);
		mUnderLine.setSelected(true);
		// dismiss when the touch is released above the popup layout
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The top of pop_layout and the event's y are both measured in contentView's
				// coordinates, because the listener sits on contentView. For example, if
				// pop_layout starts at 600 and the finger lifts at y=300, the popup closes.
				int height=contentView.findViewById(R.id.pop_layout).getTop();
				int y=(int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if(y<height){
						dismiss();
					}
				}
				// Consumes every touch on the content view, including those inside pop_layout.
				return true;
	        }
	    });
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.man_txt:
			mView.setSelected(true);
			mUnderLine.setSelected(true);
			wView.setSelected(false);
			wUndlerView.setSelected(false);
			sex = 0;
			break;
		case R.id.women_txt:
			wView.setSelected(true);
			wUndlerView.setSelected(true);
			mView.setSelected(false);
			mUnderLine.setSelected(false);
			sex = 1;
			break;
		case R.id.sex_confirm_btn:
			// The result is delivered before dismissing, so the callback runs while the popup is
			// still showing.
			sexCallBack.result(sex);
			dismiss();
			break;
		}
	}
	public interface SexCallBack{
		public void result(int sex);
	}
}
