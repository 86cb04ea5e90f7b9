package vr.show.ui.popup;

import android.app.Dialog;
import android.content.Context;

import vr.show.R;

/**
 * A small "loading" dialog shown while a profile change is sent.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }
}
