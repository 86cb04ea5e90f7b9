/*
 * Full-screen, focusable popup that inflates the pop_pick_birthday layout and presets its
 * DatePicker to today's date, read from the device calendar. The constructor looks up the picker
 * itself with findViewById, and the window size and background are set the same way as in the
 * other popups of this package.
 */
package vr.show.ui.popup;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import vr.show.R;

@ContentView(value = R.layout.pop_pick_birthday)
public class DatePickerPop extends PopupWindow{
	@ViewInject(value = R.id.birthday_picker)
	private DatePicker datePicker;
	@ViewInject(value = R.id.date_content)
	private LinearLayout contentLayout;
	private View contentView;

	DatePickerDialog.OnDateSetListener onDateSetListener=new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker datePicker, int i, int i1, int i2) {

		}
	};
	
	public DatePickerPop(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView =inflater.inflate(R.layout.pop_pick_birthday, null);
		datePicker= (DatePicker) contentView.findViewById(R.id.birthday_picker);
		Calendar calendar=Calendar.getInstance();
		// Calendar.MONTH is zero-based, as is the month argument of DatePicker.updateDate, so the
		// two match without adjustment. For example, March is passed as 2.
		datePicker.updateDate(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		setFocusable(true);
		setContentView(contentView);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// A non-null background lets the focusable popup close on the back key or an outside
		// touch.
		setBackgroundDrawable(new BitmapDrawable());
	}


}
