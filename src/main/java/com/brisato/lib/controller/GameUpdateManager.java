/*
 * Drives the app-update dialogs for a pushed package: an offer dialog, a download progress dialog
 * and a stop confirmation, ending in the system package installer. showUpdate stores the PushData
 * in mCurrentDownloadData, and accepting it either installs an APK already on disk or calls
 * startDownloadUI, which shows progress and asks the controller service to download. The service's
 * task updates reach handleTaskUpdate, which matches them by token, moves the progress bar and
 * installs on completion. For a forced update, declining or stopping finishes an Activity context
 * and kills the process.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.brisato.lib.BTUtil;
import com.brisato.lib.utils.DownloadFileTask;
import com.brisato.lib.utils.IDownloadManager;
import com.brisato.lib.utils.BrisatoResources;
import com.brisato.lib.utils.PushData;
import com.brisato.lib.utils.PushPkgUnit;

import java.io.File;

public class GameUpdateManager implements IDownloadManager {

    private static final String TAG = "GameUpdateManager";

    /**
     * Context used for every dialog, toast and install intent; it is taken from the service at
     * construction.
     */
    Context mContext;

    ProgressDialog mProgress;

    /**
     * mDialog holds the update offer and mDialog2 the stop-download confirmation. Each new dialog
     * dismisses both first, so at most one of them is showing.
     */
    Dialog mDialog;

    Dialog mDialog2;

    ControllerServiceImpl mServiceImpl;

    /**
     * The update being offered or downloaded. All listeners share it, and it is cleared when the
     * user cancels, stops, or the download fails.
     */
    PushData mCurrentDownloadData = null;

    /**
     * The service must be non-null, because the context is read from it here.
     */
    public GameUpdateManager(ControllerServiceImpl service) {
        mServiceImpl = service;
        mContext = service.getContext();
    }

    public void showUpdate(final PushData data) {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mDialog2 != null && mDialog2.isShowing()) {
            mDialog2.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(getUpdateContent(data));
        builder.setTitle(data.title);
        builder.setCancelable(false);

        // Stored in the field rather than captured, so the button listeners act on whichever
        // update is current when clicked.
        mCurrentDownloadData = data;

        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                if (mCurrentDownloadData != null) {
                    // If the APK for this update is already on disk, it is installed directly and
                    // the download is skipped.
                    if (PushPkgUnit.checkAPKFile(mContext, mCurrentDownloadData)) {
                        installApk(mCurrentDownloadData);
                    } else {
                        startDownloadUI(mCurrentDownloadData);
                    }
                }
            }
        };

        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Declining a forced update finishes the Activity (when the context is one) and
                // ends the process; declining any other update only clears the current data.
                stopDownload(mCurrentDownloadData);
                if(mCurrentDownloadData != null && mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE) {
                    if(mContext != null && mContext instanceof Activity) {
                        ((Activity)mContext).finish();
                    }
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                mCurrentDownloadData = null;
            }
        };

        builder.setPositiveButton(BrisatoResources.getString(mContext, 8), posListener);
        builder.setNegativeButton(android.R.string.cancel, negListener);

        mDialog = builder.create();
        mDialog.show();
    }

    public void startDownloadUI(PushData data) {
        // Dismissing a running progress dialog also drops its data, so the argument takes over.
        // Otherwise, an update already stored by showUpdate is kept and the argument is ignored.
        if(mProgress != null && mProgress.isShowing()){
            mProgress.dismiss();
            mCurrentDownloadData = null;
        }

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mDialog2 != null && mDialog2.isShowing()) {
            mDialog2.dismiss();
        }

        ProgressDialog mypDialog = new ProgressDialog(mContext);

        mypDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mypDialog.setMessage(BrisatoResources.getString(mContext, 2));

        mypDialog.setCanceledOnTouchOutside(false);
        mypDialog.setIndeterminate(false);
        mypDialog.setCancelable(true);

        DialogInterface.OnKeyListener deletePregress = new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                    showStopDownloadTip();
                }

                // Every key is consumed, not just Back, so despite setCancelable(true) the dialog
                // never closes itself from a key; Back opens the stop confirmation instead.
                return true;
            }
        };

        mypDialog.setOnKeyListener(deletePregress);

        mProgress = mypDialog;

        if (mCurrentDownloadData == null) {
            mCurrentDownloadData = data;
        }

        mypDialog.show();

        // The dialog is shown before the download is requested, because handleTaskUpdate ignores
        // updates unless the progress dialog is showing.
        startDownload(mCurrentDownloadData);
    }

    void showStopDownloadTip() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }

        if (mDialog2 != null && mDialog2.isShowing()) {
            mDialog2.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage(BrisatoResources.getString(mContext, 0));
        builder.setTitle(BrisatoResources.getString(mContext, 11));
        builder.setCancelable(false);

        DialogInterface.OnClickListener posListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                // Confirming closes the progress dialog and stops the download; the negative
                // button only closes this tip and leaves the download and progress running.
                if (mProgress != null) {
                    mProgress.dismiss();
                    mProgress = null;
                }

                if (mCurrentDownloadData != null) {
                    stopDownload(mCurrentDownloadData);
                }

                // For a forced update, the Activity context is finished and the process is then
                // killed, so the app does not continue without the update.
                if(mCurrentDownloadData != null && mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE
                        && mContext != null && mContext instanceof Activity) {
                    ((Activity)mContext).finish();
                }

                if (mCurrentDownloadData != null && mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }

                mCurrentDownloadData = null;
            }
        };

        DialogInterface.OnClickListener negListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };

        builder.setPositiveButton(android.R.string.yes, posListener);
        builder.setNegativeButton(android.R.string.cancel, negListener);

        mDialog2 = builder.create();
        mDialog2.show();
    }

    public boolean isDialogShowing() {
        // Reports only the two alert dialogs; a showing progress dialog does not count.
        boolean isShow = mDialog != null && mDialog.isShowing();

        if (isShow) {
            return true;
        } else {
            if (mDialog2 != null && mDialog2.isShowing()) {
                return true;
            }
        }
        return false;
    }

    public void installApk(PushData data) {

        if (data == null) {
            Log.e(TAG, "WHY PUSH DATA IS NULL BEFORE INSTALLATION");
            return;
        }

        if (mContext == null) {
            Log.e(TAG, "WHY CONTEXT IS NULL?");
            return;
        }

        String filePath = PushPkgUnit.getAPKPath(mContext, data);

        GlobalLog.v("PREPARE TO INSTALL APK: " + filePath);

        File file = new File(filePath);
        // A file Uri of the APK is handed to the installer with the package-archive MIME type.
        Uri uri = Uri.fromFile(file);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required when mContext is not an Activity, since Android only
        // starts activities from other contexts in a new task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        mContext.startActivity(i);

        if (mServiceImpl != null) {
            // Records a statistics entry for this update's id once the installer activity has been
            // started.
            mServiceImpl.addStatItem(data.id, 9);
        }
    }

    String getUpdateContent(PushData data) {
        String content = data.fullContent;

        // A missing full text, or one of 5 characters or fewer, falls back to data.content.
        if (content == null || content.length() <= 5) {
            content = data.content;
        } else {
            // Example: "Fixes: crash; speed\n" loses the newline, then ';' and ':' become line
            // breaks, giving "Fixes\n crash\n speed".
            content = content.replace("\n", "").replace(";", "\n").replace(":", "\n");

            // Spaces are stripped whenever BTUtil reports a language type other than 3, turning
            // the example into "Fixes\ncrash\nspeed".
            if (BTUtil.getCurrentLangType(mContext, true) != 3) {
                content = content.replace(" ", "");
            }
        }

        return content;
    }

    public boolean handleTaskUpdate(DownloadFileTask task) {
        // Only updates for the download shown in the progress dialog are handled; a closed dialog
        // or a different token returns false so other code can process the task.
        if (mProgress != null && mProgress.isShowing() && mCurrentDownloadData != null
                && TextUtils.equals(mCurrentDownloadData.getDownloadFileToken(), task.token)) {
            // State 101 only sets the message; 102 also sets the percentage; 103 closes the
            // dialog, stores the file path and installs; -2 and -3 close it, clear the data and
            // show a toast. Any other state changes nothing but still counts as handled.
            if (task.state == 101) {
                // Forced and recommended updates share one message string; every other push type
                // uses another.
                if (mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE || mCurrentDownloadData.type == PushData.TYPE_UPDATE_RECOMD) {
                    mProgress.setMessage(BrisatoResources.getString(mContext, 4));
                } else {
                    mProgress.setMessage(BrisatoResources.getString(mContext, 3));
                }
            } else if (task.state == 102) {
                if (mCurrentDownloadData.type == PushData.TYPE_UPDATE_FORCE || mCurrentDownloadData.type == PushData.TYPE_UPDATE_RECOMD) {
                    mProgress.setMessage(BrisatoResources.getString(mContext, 4));
                } else {
                    mProgress.setMessage(BrisatoResources.getString(mContext, 3));
                }

                mProgress.setProgress(task.percent);
            } else if (task.state == 103) {
                mProgress.dismiss();
                // The finished file's path is copied into the data before installation, which then
                // resolves the APK path through PushPkgUnit.
                mCurrentDownloadData.filepath = task.filePath;
                installApk(mCurrentDownloadData);
            } else if (task.state == -2 || task.state == -3) {
                mProgress.dismiss();
                mCurrentDownloadData = null;

                Toast.makeText(mContext, BrisatoResources.getString(mContext, 1), Toast.LENGTH_LONG)
                        .show();
            }
            return true;
        }

        return false;
    }

    @Override
    public void startDownload(PushData data) {
        // Starting and stopping are delegated to the controller service and skipped without error
        // when it is null.
        if (mServiceImpl != null) {
            mServiceImpl.startDownload(data);
        }
    }

    @Override
    public void stopDownload(PushData data) {
        if (mServiceImpl != null) {
            mServiceImpl.stopDownload(data);
        }
    }
}
