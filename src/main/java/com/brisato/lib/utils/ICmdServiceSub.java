/*
 * Binder stub that passes listener registration to the CmdService's listener list and queues
 * incoming command Bundles on the service's handler, so handleCmd runs on the handler's thread.
 * The query methods return null or false.
 */
package com.brisato.lib.utils;

import android.os.Bundle;
import android.os.RemoteException;

public class ICmdServiceSub extends IBrisatoCmdService.Stub {
	CmdService mService;

	public ICmdServiceSub(CmdService service) {
		this.mService = service;
	}

	public void registerListener(IBrisatoCmdServiceListener listener)
			throws RemoteException {
		((CmdService) this.mService).m_cmdserviceListenerList
				.register(listener);
	}

	public void unregisterListener(IBrisatoCmdServiceListener listener)
			throws RemoteException {
		((CmdService) this.mService).m_cmdserviceListenerList
				.unregister(listener);
	}

	/**
	 * The command is dropped silently when the service has no handler. The Bundle is wrapped into
	 * a ControlCmd only when the posted Runnable runs.
	 */
	public void sendCommand(final Bundle bun) throws RemoteException {
		if (((CmdService) this.mService).mHandler == null)
			return;
		((CmdService) this.mService).mHandler.post(new Runnable() {
			public void run() {
				((CmdService) ICmdServiceSub.this.mService)
						.handleCmd(new ControlCmd(bun));
			}
		});
	}

	public Bundle[] getCommandListByBundle(int cmd, Bundle request)
			throws RemoteException {
		return null;
	}

	public Bundle getCommandByBundle(int cmd, Bundle request)
			throws RemoteException {
		return null;
	}

	public Bundle getCommandById(int cmd, long time_id) throws RemoteException {
		return null;
	}

	public Bundle[] getCommandList(int cmd) throws RemoteException {
		return null;
	}

	public boolean isEnable(String key) throws RemoteException {
		return false;
	}
}
