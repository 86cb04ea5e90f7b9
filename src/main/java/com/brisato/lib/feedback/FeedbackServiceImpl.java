/*
 * Binds an app to a remote feedback service and sends motor, event and per-player sensor feedback
 * to it. registerService queries the services that answer the action and skips any package that
 * Validation rejects. It binds the first candidate whose bind succeeds; the inner connection then
 * stores the IFeedbackService proxy and reports readiness to the listener. Pose and speed values
 * are stored per player in mFeedBackData and sent together by syncOnce, while motor and event
 * calls go to the proxy at once. Most calls are also copied to the exchange service when one is
 * set. unregisterService unbinds and sets isClose, after which registerService returns at once.
 */
package com.brisato.lib.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.SparseArray;

import com.brisato.lib.controller.ExchangeFeedbackService;
import com.brisato.lib.controller.GlobalLog;
import com.brisato.lib.controller.Validation;

import java.util.List;

/**
 * Binds to the first validated service answering the "com.brisato.feedback.service" action,
 * forwards motor, event and sensor feedback to it, and copies each call to the exchange service
 * when one is set.
 */
public class FeedbackServiceImpl implements FeedbackService {
	Context mContext;
	IFeedbackService mService;
	FeedbackServiceConnection mServiceConnection;
	OnFeedbackServiceListener mFeedSerivceListener;
	/**
	 * Set by unregisterService and never cleared, so this instance cannot be registered again
	 * after that.
	 */
	boolean isClose = false;
	/**
	 * Per-player state keyed by player number, created lazily by setPoseState and setSpeed and not
	 * removed by this class, so syncOnce sends every player stored so far.
	 */
	SparseArray<FeedbackData> mFeedBackData = new SparseArray<FeedbackData>();
	ExchangeFeedbackService mExchangeService = null;
	Validation mValidation;
	
	public FeedbackServiceImpl(Context owner) {
		mContext = owner;
		mValidation = new Validation(mContext);
	}

	public void registerService() {
		if (isClose){
			return;
		}
		boolean isConnected = false;
		isClose = false;
		if (mContext != null) {
			// Already connected: a repeated call keeps the current binding.
			if (mService != null) {
				return;
			}

			// Every installed service answering the action is a candidate, tried in the order the
			// package manager returns them.
			List<ResolveInfo> services = mContext.getPackageManager()
					.queryIntentServices(
							new Intent("com.brisato.feedback.service"), 0);

			if (services == null || !(services.size() > 0)) {
				return;
			}

			for (ResolveInfo info : services) {

				if (info != null) {

					Intent intent = new Intent();
					ComponentName name = new ComponentName(
							info.serviceInfo.packageName,
							info.serviceInfo.name);
					intent.setAction("com.brisato.feedback.service");
					intent.setComponent(name);
					// Passes this app's package name to the service as the packageName extra.
					intent.putExtra("packageName", mContext.getPackageName());
					// Only validated services are bound
					if(mValidation==null){
						continue;
					}
					// Validation runs per candidate package; a rejected package is skipped and the
					// next one is tried.
					mValidation.validateControllerService(info.serviceInfo.packageName);
					if(!mValidation.isValidService()){
						continue;
					}
					
					mServiceConnection = new FeedbackServiceConnection();

					// bindService only reports whether binding started; the proxy itself arrives
					// later in onServiceConnected.
					isConnected = mContext.bindService(intent, mServiceConnection,
							Context.BIND_AUTO_CREATE);
					// A failed bind reports false to the listener and moves on to the next
					// candidate, so the listener can hear false several times before a later
					// success.
					if (!isConnected) {
						mService = null;
						mServiceConnection = null;
						if (mFeedSerivceListener != null) {
							mFeedSerivceListener.onFeedbackServiceReady(false);
						}
					} else {
						// The first successful bind ends the search.
						return;
					}

				}
			}

			return;
		} else {
			GlobalLog.e("Why mContext is null?");
			if (mFeedSerivceListener != null) {
				mFeedSerivceListener.onFeedbackServiceReady(false);
			}
		}
	}

	public void unregisterService() {
		if (isClose){
			return;
		}
		isClose = true;
		// Unbinds only if a connection exists; afterwards all fields are cleared, so
		// isServiceEnable returns false.
		if (mContext != null&&mServiceConnection!=null) {
			mContext.unbindService(mServiceConnection);
		}
		mService = null;
		mServiceConnection = null;
		mContext = null;
	}

	public void setFeedbackServiceListener(OnFeedbackServiceListener listener) {
		mFeedSerivceListener = listener;
	}

	public void setExchangeFeedbackService(ExchangeFeedbackService service) {
		mExchangeService = service;
	}

	class FeedbackServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// A null proxy leaves both fields cleared, and the listener hears false instead of
			// true.
			mService = IFeedbackService.Stub.asInterface(service);
			boolean isConnected = mService != null;
			if (!isConnected) {
				mService = null;
				mServiceConnection = null;
			}
			if (mFeedSerivceListener != null) {
				mFeedSerivceListener.onFeedbackServiceReady(isConnected);
			}

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Clearing both fields makes isServiceEnable false, so feedback stops reaching the
			// remote side until a new bind.
			mService = null;
			mServiceConnection = null;
			if (mFeedSerivceListener != null) {
				mFeedSerivceListener.onFeedbackServiceReady(false);
			}

		}

	}

	@Override
	public boolean isServiceEnable() {
		// Both the proxy and the connection must be present; disconnect and unregister each clear
		// both.
		return mService != null && mServiceConnection != null;
	}

	@Override
	public boolean startMotor(int playerOrder, int pos, long duration) {
		// Uses full strength 1.0.
		return startMotor(playerOrder, pos, duration, 1.0f);
	}
	
	@Override
	public boolean startMotor(int playerOrder, int pos, long duration,float strength) {
		boolean res = false;
		if (mService == null) {
			return false;
		}
		if(mExchangeService!=null){
			FeedbackMotorData motor = new FeedbackMotorData(playerOrder,pos,duration,strength);
			mExchangeService.sendFeedbackMotor(motor);
		}
		try {
			// The third argument is 0 here and 1 in stopMotor; that is the only difference between
			// starting and stopping at this call.
			res = mService.controllMotor2(playerOrder, pos,0,
					duration,strength);

		} catch (RemoteException e) {
			res = false;
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public void stopMotor(int playerOrder, int pos) {
		if (mService == null) {
			return;
		}
		if(mExchangeService!=null){
			// The exchange service gets a motor record with zero duration and zero strength.
			FeedbackMotorData motor = new FeedbackMotorData(playerOrder,pos,0L,0.0f);
			mExchangeService.sendFeedbackMotor(motor);
		}
		try {

			mService.controllMotor2(playerOrder, pos,1,
					0L,0.0f);

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPoseState(int player, float x, float y, float z,
			float yaw, float roll, float pitch) {
		// Player numbers start at 1; zero or negative values are ignored.
		if(player<=0){
			return;
		}
		FeedbackData data = mFeedBackData.get(player);
		if(data==null){
			data = new FeedbackData(player);
			mFeedBackData.append(player, data);
		}
		data.setPoseData(x, y, z, yaw, roll, pitch);
	}
	

	@Override
	public void setSpeed(int player, float speed, float gspeed) {
		if(player<=0){
			return;
		}
		FeedbackData data = mFeedBackData.get(player);
		if(data==null){
			data = new FeedbackData(player);
			mFeedBackData.append(player, data);
		}
		data.setSpeedData(speed, gspeed);
	}

	@Override
	public void setSpeed(int player, float[] speed, float[] gspeed) {
		if(player<=0){
			return;
		}
		FeedbackData data = mFeedBackData.get(player);
		if(data==null){
			data = new FeedbackData(player);
			mFeedBackData.append(player, data);
		}
		// Arrays shorter than three are ignored and only the first three elements are used, so
		// speed and gspeed update independently.
		if(speed!=null&&speed.length>=3){
			data.setSpeedData(speed[0],speed[1],speed[2]);
		}
		if(gspeed!=null&&gspeed.length>=3){
			data.setAccData(gspeed[0],gspeed[1],gspeed[2]);
		}
	}

	@Override
	public void syncOnce() {
		// Builds one bundle per stored player in ascending key order. The exchange copy goes only
		// to entries whose isUse flag is set, while the remote service gets all of them.
		Bundle[] data = new Bundle[mFeedBackData.size()];
		FeedbackData fd =null;
		for(int i=0;i<mFeedBackData.size();i++){
			fd = mFeedBackData.valueAt(i);
			data[i] = fd.getSendBundle();
			if(mExchangeService!=null&&fd.isUse){
				mExchangeService.syncFeedbackData(fd);
			}
		}
		// With no bound service the bundles are built and then dropped.
		if(isServiceEnable()){
			try {
				mService.syncFeedbackData(data);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void startEvent(int player, int id,float strength) {
		if(player<=0){
			return;
		}
		if(!isServiceEnable()){
			return;
		}
		// Events attach only to a player that already has data from setPoseState or setSpeed; for
		// an unknown player nothing is sent.
		FeedbackData data = mFeedBackData.get(player);
		if(data!=null){
			data.addEvent(id,strength);
		}
		if(data==null||data.mEvent==null){
			return;
		}
		// The event is read back by id after addEvent, so what is sent is whatever FeedbackData
		// stored for that id.
		FeedbackEventData eve = data.mEvent.get(id);
		if(eve!=null&&isServiceEnable()){
			try {
				mService.startEvent(eve.getSendBundle());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(mExchangeService!=null){
			mExchangeService.startFeedbackEvent(eve);
		}
	}
	

	@Override
	public void startEvent(int player, int id, float[] axis,float strength) {
		if(player<=0){
			return;
		}
		// Unlike the strength-only overload, this one does not check isServiceEnable first, so the
		// exchange copy is still sent when no remote service is bound.
		FeedbackData data = mFeedBackData.get(player);
		if(data!=null){
			data.addEvent(id,strength,axis);
		}
		if(data==null||data.mEvent==null){
			return;
		}
		FeedbackEventData eve = data.mEvent.get(id);
		if(eve!=null&&isServiceEnable()){
			try {
				mService.startEvent(eve.getSendBundle());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		if(mExchangeService!=null){
			mExchangeService.startFeedbackEvent(eve);
		}
	}

	@Override
	public void endEvent(int player, int id) {
		if(player<=0){
			return;
		}
		FeedbackData data = mFeedBackData.get(player);
		if(data!=null&&data.mEvent!=null){
			FeedbackEventData eve = data.mEvent.get(id);
			if(eve!=null){
				// The trigger flag is cleared before the remote end call and before the event is
				// removed from the player.
				eve.isTriggle = false;
			}
			if(eve!=null&&isServiceEnable()){
				try {
					mService.endEvent(eve.player,eve.id);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
			if(mExchangeService!=null){
				mExchangeService.stopFeedbackEvent(eve);
			}
		}
		// The event entry is dropped even when no service is bound.
		if(data!=null){
			data.removeEvent(id);
		}
	}

	@Override
	public void syncFeedbackData(FeedbackData[] data) {
		// Requires an exchange service; without one, nothing reaches the remote service either.
		if(data==null||mExchangeService==null){
			return;
		}
		// Unlike syncOnce, this sends the caller's array as given, not the stored per-player data.
		Bundle[] list = new Bundle[data.length];
		for(int i=0;i<data.length;i++){
			mExchangeService.syncFeedbackData(data[i]);
			list[i] = data[i].getSendBundle();
		}
		if(isServiceEnable()){
			try {
				mService.syncFeedbackData(list);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
