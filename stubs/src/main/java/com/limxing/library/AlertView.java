// Stand-in for the AlertView date picker library (com.limxing.library): a dialog with a title, a
// date picker limited to the given years and a confirm button that hands back "yyyy-MM-dd".
package com.limxing.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

public class AlertView {

    private final Dialog dialog;
    private final DatePicker picker;
    private final Button confirm;

    public AlertView(String title, Context context, int startYear, int endYear, final OnConfirmeListener listener) {
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        root.addView(titleView);
        picker = new DatePicker(context);
        Calendar min = Calendar.getInstance();
        min.set(startYear, Calendar.JANUARY, 1);
        Calendar max = Calendar.getInstance();
        max.set(endYear, Calendar.DECEMBER, 31);
        picker.setMinDate(min.getTimeInMillis());
        picker.setMaxDate(max.getTimeInMillis());
        root.addView(picker);
        confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.result(String.format(Locale.US, "%04d-%02d-%02d",
                        picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
            }
        });
        root.addView(confirm);
        dialog.setContentView(root);
    }

    public DatePicker getDatePicker() {
        return picker;
    }

    public Button getConfirmButton() {
        return confirm;
    }

    public void setConfirmBtnBackground(int color) {
        confirm.setBackgroundColor(color);
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
