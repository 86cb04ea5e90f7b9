/*
 * Popup that downloads an update while showing progress. The constructor registers the popup as a
 * download status listener and starts fetching updateUrl. Downloading events update a bar and an
 * "n/100" label. Completion logs and closes the popup. Failure closes it and shows a toast only
 * when no network is available. The overridden dismiss unregisters the listener before closing, so
 * each of these closing paths detaches the popup from the downloader.
 */
package vr.show.ui.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.FileDownloader;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import vr.show.R;
import vr.show.utils.LogUtil;
import vr.show.utils.ToastUtil;
import vr.show.utils.Utils;

public class UpdateVersionPop extends PopupWindow implements OnFileDownloadStatusListener{

    private View contentView;
    private ProgressBar progressBar;
    private TextView progressTxt;


    public UpdateVersionPop(Context context, String updateUrl){
        // Stored first because the failure callback needs it for the network check and the toast.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.pop_update_version, null);
        progressBar = (ProgressBar) contentView.findViewById(R.id.progress);
        progressTxt = (TextView) contentView.findViewById(R.id.num);
        setContentView(contentView);
        setWidth(LayoutParams.WRAP_CONTENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // With outside touches disabled and a translucent dark background, a tap outside the popup
        // does not close it.
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        // Registering before starting ensures that no early status event is missed.
        FileDownloader.registerDownloadStatusListener(this);
        FileDownloader.start(updateUrl);
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime){
        if(downloadFileInfo!=null){
            // Example: 512 of 2048 bytes gives 25. Float division means a zero file size yields
            // infinity or NaN, which the cast turns into Integer.MAX_VALUE or 0.
            int progress = (int) (downloadFileInfo.getDownloadedSizeLong() * 100f / downloadFileInfo.getFileSizeLong());
            progressBar.setMax(100);
            progressBar.setProgress(progress);
            progressTxt.setText(progress+"/100");
        }
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
        LogUtil.log("UpdateVersionPop 下载完成");
        dismiss();
    }
    /**
     * context is set in the constructor. isNetworkAvailable is refreshed on each failure event.
     */
    private Context context;private boolean isNetworkAvailable;
    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
        dismiss();
        // The toast appears only when the failure coincides with having no network. Other failures
        // close the popup silently.
        isNetworkAvailable=Utils.isNetworkAvailable(context);
        if(!isNetworkAvailable){
            ToastUtil.showToast(context, context.getString(R.string.update_failed));
        }

    }

    @Override
    public void dismiss() {
        FileDownloader.unregisterDownloadStatusListener(this);
        super.dismiss();
    }
}
