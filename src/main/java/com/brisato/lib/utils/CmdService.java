/*
 * Base class for a bound Android service that fans out ControlCmd bundles to remote listeners kept
 * in a RemoteCallbackList. onCreate starts a dedicated HandlerThread. dispatchEventData posts a
 * MsgRunnable to that thread, and the runnable broadcasts the command's bundle to each registered
 * listener whose getPackage is non-null. onBind hands out the ICmdServiceSub built with this
 * service, and onDestroy quits the thread so later dispatches are dropped.
 */
package com.brisato.lib.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

public class CmdService extends Service
{
	protected RemoteCallbackList<IBrisatoCmdServiceListener> m_cmdserviceListenerList = new RemoteCallbackList<IBrisatoCmdServiceListener>();
	protected Handler mMsgHandler;
	protected HandlerThread mMsgThread = null;
	protected ICmdServiceSub mServiceSub = new ICmdServiceSub(this);
	Handler mHandler = new Handler();

	@Override
	public void onCreate()
	{
		super.onCreate();
		mMsgThread = new HandlerThread("cmd-msg-" + this.getClass().getName());
		mMsgThread.start();
		mMsgHandler = new Handler(mMsgThread.getLooper());
	}

	class MsgRunnable implements Runnable
	{
		ControlCmd data;

		@Override
		public void run()
		{
			// beginBroadcast and finishBroadcast must be paired and must not overlap on one list,
			// so the lock serializes broadcasts.
			synchronized (m_cmdserviceListenerList)
			{
				int m_listenersize = m_cmdserviceListenerList.beginBroadcast();
				for (int i = 0; i < m_listenersize; i++)
				{
					IBrisatoCmdServiceListener listener = m_cmdserviceListenerList
							.getBroadcastItem(i);
					if (listener != null && data != null)
					{
						try
						{
							String pkg = listener.getPackage();
							if (pkg != null)
							{
								listener.onControlCmd(data.data);
							}
						} catch (RemoteException e)
						{
							e.printStackTrace();
						}
					}
				}
				m_cmdserviceListenerList.finishBroadcast();
			}
		}
	}

	protected void dispatchEventData(ControlCmd data)
	{
		if (data != null)
		{
			MsgRunnable run = new MsgRunnable();
			run.data = data;
			// The handler is null before onCreate and after onDestroy, and in that case the
			// command is silently dropped.
			if (mMsgHandler != null)
				mMsgHandler.post(run);
		}

	}

	/**
	 * Empty hook for subclasses to override.
	 */
	protected void handleCmd(ControlCmd cmd)
	{

	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (mMsgThread != null && mMsgHandler != null)
		{
			mMsgThread.quit();
			mMsgHandler = null;
			mMsgThread = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mServiceSub;
	}
}
