/*
 * Dialog that shows download progress as a bar and as "n/100" text. It reacts to file downloader
 * status events: a downloading event updates the percent, completion shows a wait message, and
 * failure dismisses the dialog. The other statuses are ignored. It receives events only while it
 * is registered with the downloader.
 */
package vr.show.ui.popup;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.wlf.filedownloader.DownloadFileInfo;
import org.wlf.filedownloader.listener.OnFileDownloadStatusListener;

import vr.show.R;

public class UpdateProgressDialog extends Dialog implements OnFileDownloadStatusListener  {

	ProgressBar mProgressBar;
	TextView text;
	public UpdateProgressDialog(Context context) {
		this(context, R.style.UpdateDialog);
	
	}
	
	public  UpdateProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.layout_update_progress);
		text=(TextView) findViewById(R.id.num);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
	}
	public ProgressBar getProgressBar() {
		return mProgressBar;
	}

	/**
	 * Changes only the text, never the bar. 100 replaces the counter with a completion message,
	 * and any other value is shown as "n/100".
	 */
	public void setNum(int n){
		if (n==100){
			text.setText("下载完成，请稍等...");
		}else{
			text.setText(n+"/100");

		}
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
	public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
		if (downloadFileInfo != null) {
			// Float division turns the byte counts into a whole percent. For example, 512 of 2048
			// bytes gives 25. A zero file size yields a float infinity or NaN, which the int cast
			// turns into Integer.MAX_VALUE or 0.
			int progress = (int) (downloadFileInfo.getDownloadedSizeLong() * 100f / downloadFileInfo.getFileSizeLong());
			// Setting the max to 100 on each event keeps the bar on the same 0–100 scale as the
			// text.
			mProgressBar.setMax(100);
			mProgressBar.setProgress(progress);
			text.setText(progress+"/100");
		}
	}

	@Override
	public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {

	}

	@Override
	public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
		setNum(100);
	}

	@Override
	public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
		dismiss();
	}
}
