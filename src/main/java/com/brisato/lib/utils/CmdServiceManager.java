/*
 * Client side of the command service. It resolves the service by its action string and binds to
 * it; on connection it registers an in-process listener stub, so commands pushed by the service
 * are posted to the caller's Handler and forwarded to the OnServiceControlListener. The query and
 * send methods wrap the remote interface and return false or null while it is not connected or
 * after a RemoteException. Binding completes asynchronously, so those calls do nothing until
 * onServiceConnected has run. unregisterService removes the listener and unbinds.
 */
package com.brisato.lib.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.List;

public class CmdServiceManager {
	
	protected Context mContext;
	public static final String CMD_SERVICE = "com.brisato.manager.cmd.service";
	protected OnServiceControlListener mControlListener;
	protected ServiceConnection mServiceConnection = null;
	protected IBrisatoCmdService mService;
	protected IBrisatoCmdServiceListener mListener = new IBrisatoCmdListenerStub();
	protected Handler mHandler;
	protected boolean isServiceEnable = false;
	protected String TAG = "CmdServiceManager";
	public String use_service = CMD_SERVICE;
	protected OnServiceReadyListener mServiceListener;
	public CmdServiceManager(Context context,Handler handler){
		this.mContext = context;
		mHandler = handler;
	}
	
	public void startCmdService(){
		if(mContext != null){
			Intent service = getExplicitIntent(new Intent(use_service));
			mContext.startService(service);
		}
	}
	
	public void stopCmdService(){
		if(mContext != null){
			Intent service = getExplicitIntent(new Intent(use_service));
			mContext.stopService(service);
		}
	}
	
	/**
	 * Makes the implicit action intent explicit by using the service the package manager resolves;
	 * if nothing resolves, the intent is returned unchanged.
	 */
	private Intent getExplicitIntent(Intent intent){
		ResolveInfo info = mContext.getPackageManager().resolveService(intent, 0);
		if(info != null && info.serviceInfo != null)
			intent.setComponent(new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name));
		return intent;
	}
	
	public boolean registerService(){
		return registerService(false);
	}
	
	public boolean registerServiceAny()
	{
		return registerService(true);
	}
	
	protected boolean isEnable = false;
	/**
	 * With isAnyApp false, only a service declared in this app's own package is accepted, and the
	 * method returns false without binding if none matches; with true, whatever service resolves
	 * is used. isEnable is set before either path, so it stays true even on the early returns.
	 */
	private boolean registerService(boolean isAnyApp)
	{
		boolean res = false;
		isEnable = true;
		Intent intent = new Intent(use_service);
		intent.putExtra("packageName", mContext.getPackageName());
		if (!isAnyApp)
		{
			List<ResolveInfo> mMatchingIntents = mContext.getPackageManager()
					.queryIntentServices(new Intent(use_service), 0);
			if (mMatchingIntents == null || mMatchingIntents.size() == 0)
				return res;
			ServiceInfo sinfo = null;
			for (ResolveInfo info : mMatchingIntents)
			{
				if (info.serviceInfo.packageName.equals(mContext.getPackageName()))
				{
					sinfo = info.serviceInfo;
					break;
				}
			}
			if (sinfo == null)
			{
				return res;
			}
			intent.setComponent(new ComponentName(sinfo.applicationInfo.packageName,
					sinfo.name));
		}
		else
			getExplicitIntent(intent);

		if (mContext != null)
		{
			// Any earlier binding is dropped first, so at most one connection is held.
			if (mServiceConnection != null)
				unregisterService();
			mServiceConnection = getServiceConnection();
			res = mContext.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
			// A failed bind keeps no connection, so isServiceEnable stays false.
			if (!res)
				mServiceConnection = null;
		}
		return res;
	}
	
	public void unregisterService()
	{
		// If the service never connected, only the listener unregistration is skipped; the
		// connection and flag are still cleared.
		if (mContext != null && mServiceConnection != null)
		{
			if (mService != null && mListener != null)
			{
				try
				{
					mService.unregisterListener(mListener);
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			mContext.unbindService(mServiceConnection);
		}
		mServiceConnection = null;
		isEnable = false;
	}
	
	public boolean isServiceEnable(){
		// The isServiceEnable field is not consulted; the check becomes true only after
		// onServiceConnected and false again once the connection is cleared.
		return mService != null && mServiceConnection != null;
	}
	
	public boolean isEnableByKey(String key){
		if(mContext != null){
			if(mService != null){
				try {
					return mService.isEnable(key);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Returns true when there is no connected service or the remote call fails, so callers
		// treat an unknown key as enabled.
		return true;
	}
	
	/**
	 * Gates delivery: onControlCmd posts nothing while this flag is false.
	 */
	public void setEnable(boolean isEnable){
		this.isEnable = isEnable;
	}
	
	public void setCmdServiceListener(OnServiceControlListener listener){
		mControlListener = listener;
	}
	
	public void setServiceStateListener(OnServiceReadyListener listener)
	{
		mServiceListener = listener;
	}
	
	public IBrisatoCmdService getRemoteService(){
		return mService;
	}

	
	public boolean sendCommand(ControlCmd cmd){
		if(mService != null){
			try {
				mService.sendCommand(cmd.data);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public boolean sendCommand(Bundle bun){
		if(mService != null){
			try {
				mService.sendCommand(bun);
				return true;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	protected void handleControlComd(ControlCmd cmd){
		if(mControlListener != null){
			mControlListener.onServiceControlCmd(cmd);
		}
	}
	
	
	public Bundle getCommandBundle(int cmd,Bundle para){
		if(mService != null){
			try {
				return mService.getCommandByBundle(cmd, para);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public Bundle getCommandBundleById(int cmd,long id){
		if(mService != null){
			try {
				return mService.getCommandById(cmd, id);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public Bundle[] getCommandBundleList(int cmd){
		if(mService != null){
			try {
				return mService.getCommandList(cmd);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public Bundle[] getCommandBundleList(int cmd,Bundle para){
		if(mService != null){
			try {
				return mService.getCommandListByBundle(cmd,para);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	class IBrisatoCmdListenerStub extends IBrisatoCmdServiceListener.Stub
	{
		@Override
		public String getPackage() throws RemoteException
		{
			return mContext == null ? "" : mContext.getPackageName();
		}

		@Override
		public void onControlCmd(final Bundle bundle) throws RemoteException
		{
			// Runs on a binder thread; posting moves the handling onto the caller's Handler
			// thread, and the isEnable check drops commands after unregisterService or
			// setEnable(false).
			if(mHandler != null && isEnable)mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(bundle != null)handleControlComd(new ControlCmd(bundle));
				}
			});
		}
	}
	
	ServiceConnection getServiceConnection(){
		return new ServiceConnectionImpl();
	}
	
	class ServiceConnectionImpl implements ServiceConnection{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			mService = IBrisatoCmdService.Stub.asInterface(service);
			if (mService != null)
			{
				try
				{
					// The listener can only be registered once the remote interface exists;
					// getPackage never returns null, so the service's broadcast always includes
					// this listener.
					mService.registerListener(mListener);
				} catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
			isServiceEnable = true;
			if (mService != null && mServiceListener != null)
				mServiceListener.onServiceReady(CmdServiceManager.this, true);
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			// After an unexpected disconnect the connection is forgotten, so isServiceEnable
			// reports false until registerService is called again.
			mServiceConnection = null;
			mService = null;
			isServiceEnable = false;
		}
	};
}
