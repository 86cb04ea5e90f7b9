package vr.show.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import vr.show.R;

/**
 * The app's dialogs.
 */
public class DialogManager {

    /** A question with cancel and confirm; confirm closes it and runs listener. */
    public static AlertDialog showCustomDialog(Context context, String message, final View.OnClickListener listener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onClick(v);
            }
        });
        return dialog;
    }

    /**
     * The update dialog. Its buttons do not close it by themselves: the listeners decide (a forced
     * update keeps it open on cancel).
     */
    public static AlertDialog showUpdateDialog(Context context, String title, String message, String negativeText,
                                               String positiveText, final DialogInterface.OnClickListener negativeListener,
                                               final DialogInterface.OnClickListener positiveListener,
                                               DialogInterface.OnKeyListener keyListener) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, null)
                .setOnKeyListener(keyListener)
                .setCancelable(false)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        });
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return dialog;
    }
}
