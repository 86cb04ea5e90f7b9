/*
 * Keeps one shared list of video files, filled by a background AsyncTask that walks every storage
 * root DeviceManager reports. getVideoList(false) only returns the current list.
 * getVideoList(true) stops any running scan, drops entries whose files are gone, and starts a new
 * scan. It returns the same live list, which the scan fills in place. When an unstopped scan ends,
 * the task reference is cleared, which is what isScanning reports, and the registered listener
 * receives the list.
 */
package vr.show.vr.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import vr.show.data.Video;
import vr.show.vr.utils.FileUtils;

public class MediaManager {

	/**
	 * Built lazily by getInstance; exit sets it back to null, so the next getInstance call builds
	 * a new manager.
	 */
	private static MediaManager self = null;

	Context mContext;

	/**
	 * A copy-on-write list lets callers iterate the reference they were handed while the scan
	 * thread appends to it.
	 */
	List<Video> mVideoList=new CopyOnWriteArrayList<Video>();;

	/**
	 * Set when a scan starts and cleared only in onPostExecute of a scan that was not stopped;
	 * isScanning tests just this.
	 */
	ScanVideoTask mScantask = null;

	OnMediaScanListener mListener;

	DeviceManager deviceManager;

	private MediaManager(Context context) {
		mContext = context;
		deviceManager = new DeviceManager(context);
	}

	/**
	 * Double-checked locking: only the context passed on the first call is kept, and contexts
	 * passed later are ignored.
	 */
	public static MediaManager getInstance(Context context) {
		if (self == null) {
			synchronized (MediaManager.class) {
				if (self == null) {
					self = new MediaManager(context);
				}
			}
		}
		return self;
	}

	public void exit() {
		mVideoList.clear();
		self = null;
	}

	public boolean isScanning() {
		return mScantask != null;
	}
	
	public void clearList(){
		mVideoList.clear();
	}

	public List<Video> getVideoList(boolean isForce) {

		// A forced call stops the running task first, so only the new task's results reach the
		// listener; an unforced call returns here whether or not a scan is running.
		if (isScanning() && isForce) {
			if (mScantask != null) {
				mScantask.stopTask();
				mScantask.cancel(true);
			}
		} else if (!isForce) {
			return mVideoList;
		}

		if (isForce) {
			// to refresh local video
			filterUnExistVideo();
		}

		mScantask = new ScanVideoTask();
		mScantask.execute();

		return mVideoList;
	}

	/**
	 * Missing files are collected first and removed in one removeAll call, rather than removed
	 * while the loop runs.
	 */
	private void filterUnExistVideo() {
		// filter unexist videos
		ArrayList<Video> unExistVideo = new ArrayList<Video>();
		for (Video video : mVideoList) {
			if (!new File(video.getPath()).exists()) {
				unExistVideo.add(video);
			}
		}
		mVideoList.removeAll(unExistVideo);
	}

	/**
	 * 只支持设置一个对象
	 * 
	 * @param listener
	 */
	public void setMediaListener(OnMediaScanListener listener) {
		mListener = listener;
	}

	public interface OnMediaScanListener {
		void onMediaScanUpdate(Video video);

		void onMediaScanResult(List<Video> list);
	}

	private class ScanVideoTask extends AsyncTask<Void, Video, Void> {

		/**
		 * Set true when the scan starts and false by stopTask; the recursion and onPostExecute
		 * both check it.
		 */
		boolean isRun = false;

		public void stopTask() {
			isRun = false;
		}

		@Override
		protected Void doInBackground(Void... params) {
			isRun = true;
			for (String sdPath : deviceManager.getSdDevicesList()) {
				getFileList(new File(sdPath));
			}

			for (String sdPath : deviceManager.getInternalDevicesList()) {
				getFileList(new File(sdPath));
			}

			for (String sdPath : deviceManager.getUsbDevicesList()) {
				getFileList(new File(sdPath));
			}
			return null;
		}

		private void getFileList(File f) {
			
			// Skips any path that contains an internal root followed by "/Android", together with
			// everything beneath it.
			for (String sdPath : deviceManager.getInternalDevicesList()) {
				if(f.getAbsolutePath().contains(sdPath+"/Android")){
					return ;
				}
			}
			
			// Once stopTask clears isRun, every pending recursive call returns without doing
			// anything, so a cancelled walk unwinds quickly.
			if (isRun) {
				if (f.isDirectory()) {
					File[] files = f.listFiles();
					if (files != null)
						for (int i = 0; i < files.length; i++)
							getFileList(files[i]);
				} else {
					if (f.isDirectory()) {
						return;
					}
					String filePath = f.getAbsolutePath();
					String fileName = filePath.substring(filePath
							.lastIndexOf("/") + 1);
					if (f.canRead() && FileUtils.isVideo(f)) {
						Video video = new Video(0, null,
								fileName, null, null, null, fileName, null,
								filePath, f.length(), 0L);
						// The contains check and the add happen under the list's lock, so two adds
						// of an equal Video cannot both pass the check.
						if (mVideoList != null) {
                            synchronized (mVideoList) {
                                if (!mVideoList.contains(video)) {
                                    mVideoList.add(video);
                                }
                            }
                        }
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			// A stopped task has isRun false, so it neither clears mScantask, which the replacing
			// task now holds, nor notifies the listener.
			if (isRun) {
				mScantask = null;
				if (mListener != null) {
					mListener.onMediaScanResult(mVideoList);
				}
				isRun = false;
			}
		}
	}

	/**
	 * Sorts in place, by title and ignoring case; for example, "beta" against "Alpha" sorts to
	 * ["alpha","beta"], and since o1's title is not "alpha" the result is 1, so "Alpha" comes
	 * first.
	 */
	public static void sortVideoName(List<Video> list) {
		Collections.sort(list, new Comparator<Video>() {
			@Override
			public int compare(Video o1, Video o2) {
				int r = 0;
				String[] temp = { o1.getTitle().toLowerCase(),
						o2.getTitle().toLowerCase() };
				Arrays.sort(temp);
				if (temp[0].equalsIgnoreCase(temp[1])) {
					r = 0;
				} else if (o1.getTitle().equalsIgnoreCase(temp[0])) {
					r = -1;
				} else {
					r = 1;
				}
				return r;
			}
		});
	}
	
	
}
