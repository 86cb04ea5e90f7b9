/*
 * Exchanges controller state and data over UDP between this app, a "self" unit with bound receive
 * sockets, and one chosen target host found on the local network. Discovery multicasts and sweeps
 * unicast probes over the local subnet, while a receiver thread collects replies into a host list
 * that is handed to a listener after a delay of at least three seconds. Once a target is chosen, a
 * connection request is sent and a send loop pushes the current player's state every 30 ms.
 * Separate threads receive feedback and custom data and forward them to listeners on the UI
 * thread. A timer drops the target when nothing has arrived from it for about ten seconds, and
 * socket access is serialized on one static lock.
 */
package com.brisato.lib.controller;

import android.text.TextUtils;
import android.util.Log;

import com.brisato.lib.feedback.FeedbackData;
import com.brisato.lib.feedback.FeedbackEventData;
import com.brisato.lib.feedback.FeedbackMotorData;
import com.brisato.lib.spec.BrainEvent;
import com.brisato.lib.spec.SpecEvent;
import com.brisato.lib.utils.NetworkManager;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ExchangeServiceImpl implements ExchangeService {

	private static final String TAG = "ExchangeService";
	
	ExchangeUnit mSelfUnit; //self client info
	
	private StateManager mStateManager; //state object manager
	
	private ControllerServiceImpl mService; // controller service
	
	private ClientDataThead mClientDataThread; // state send thread to target client
	private ClientInfoReceiverThead mClientInfoThread;   //client info receiver thread
	private ClientFeedbackThread mClientFeedbackThread; //client feedback receiver thread
	private ClientCustomRevThread mCustomRevThread; //client custom rev thread
	
	private OnExchangeFeedbackListener mFeedbackListener; //feedback listener and callback trigger inside
	private OnCustomDataListener mCustomDataListener; //custom data listener and callback trigger inside
	private OnExchangeListListener mClientListener; // client list listener and callback trigger inside 
	private OnExchangeStateListener mStateListener; //client state listener and callback trigger inside
	
	private Runnable mRefreshRunnable = null; //runnable for refresh clients list and start get clients info
	
	/**
	 * Player order stamped on every outgoing event and used to pick the state sent to the target;
	 * setPlayer keeps it within 1 to 31.
	 */
	private int mPlayer = 1; //player stick order

	FeedbackData mCurrentFeedbackData; //Last feedback data.
	
	private List<ExchangeUnit> mExchangeHostList; //clients list
	
	boolean isEnableRelay = false; //enable exchange host relay controller event
	
	boolean isEnable = false; //exchange service is enable or not
	
	/**
	 * Being static, this lock is shared by every instance in the process, so sends from separate
	 * instances also wait on each other.
	 */
	private static final Object unityLock = new Object(); //all socket operation should sync with this global lock object
	
	private ExchangeUnit mLastExClient = null; //last target host
	
	ExchangeUnit mTargetHost; //target client
	
	CheckHostAliveRunnable mCheckHostAliveRunnable = null; //check host is alive runnable
	
	public ExchangeServiceImpl(ControllerServiceImpl service) {
		this.mService = service;
		mStateManager = new StateManager();
	}
	
	/**
	 * Prepares sockets and receivers; setTargetClient, refreshExchangeClientList and setEnable
	 * call it again, so each step only creates what is missing.
	 */
	public void initService() {
		if (mService == null) {
			return;
		}
		if (mExchangeHostList == null) {
			mExchangeHostList = new ArrayList<ExchangeUnit>();
		}
		// Set before the threads start because every receive and send loop exits as soon as
		// isEnable is false.
		isEnable = true;
		synchronized (unityLock) {
			if (mSelfUnit == null && mService != null && mService.mContext != null)
				mSelfUnit = new ExchangeUnit(mService.mContext.getPackageName(), BrisatoCheckUtil.getAppName(mService.mContext), ExchangeDataUtil.isBrisatoDriver(mService));
		}
		
		// If binding fails, isEnable is reset and no receiver thread is started, so the service
		// stays inert until a later call binds successfully.
		if (mSelfUnit != null) {
			boolean result = mSelfUnit.bindSocket(false);
			if (!result) { //bind port failed, reset status to false
				isEnable = false;
				return;
			}
		}
		if (mClientInfoThread == null || !mClientInfoThread.isAlive()) {
			mClientInfoThread = new ClientInfoReceiverThead();
			mClientInfoThread.start(); // start client info receiver thread
		}
		
		// Re-applying the stored listeners restarts any receiver thread that was stopped; the
		// feedback thread needs the feedback port bound above, which is why these calls come last.
		setFeedbackListener(mFeedbackListener); //restart thread
		setCustomDataListener(mCustomDataListener); //restart thread
	}
	
	/**
	 * Tears down everything tied to the current target while keeping the self sockets and the info
	 * receiver, so discovery still works after a disconnect.
	 */
	void onHostDisconn() {
		if (mClientDataThread != null) {
			mClientDataThread.close();
			mClientDataThread = null;
		}
		clearAllPlayer(); //sync state
		
		if (mCheckHostAliveRunnable != null && mService != null) { //remove check host alive runnable
			mService.removeWorkRunnable(mCheckHostAliveRunnable);
			mCheckHostAliveRunnable = null;
		}
		
		
		// Passing null to the setters stops both receiver threads; the saved listeners are then
		// restored to the fields without restarting threads, so a later initService or
		// setTargetClient can bring them back.
		OnExchangeFeedbackListener feedback = mFeedbackListener;
		OnCustomDataListener custom = mCustomDataListener;
		setCustomDataListener(null);
		setFeedbackListener(null);
		mFeedbackListener = feedback;
		mCustomDataListener = custom;
		
		// The target's send socket is closed and mLastExClient forgotten, so setEnable(true) will
		// not reconnect to this host.
		if (mTargetHost != null) {
			mTargetHost.closeSendSocket();
			mTargetHost = null;
		}
		mLastExClient = null;
	}
	
	@Override
	public void destroyService() {
		// Cleared first so every loop that tests isEnable stops on its next pass; receiver loops
		// then break once their blocking receive returns or throws.
		isEnable = false;
		if (mClientInfoThread != null) {
			mClientInfoThread.close();
			mClientInfoThread = null; //close client info rev thread 
		}
		
		onHostDisconn();
		
		// The self unit's sockets are closed under the lock that the receiver threads hold while
		// checking those sockets.
		synchronized (unityLock) {
			if (mSelfUnit != null) {
				mSelfUnit.closeBindSocket();
				mSelfUnit = null;
			}
		}
		
	}

	@Override
	public void setFeedbackListener(OnExchangeFeedbackListener listener) {
		mFeedbackListener = listener;
		if (mFeedbackListener != null) {
			// The thread is only started once a feedback port is bound and no live thread exists,
			// so repeated calls never run two feedback receivers.
			if (mSelfUnit != null && mSelfUnit.getInputFeedbackRevPort() > 0 && (mClientFeedbackThread == null || !mClientFeedbackThread.isAlive())) {
				mClientFeedbackThread = new ClientFeedbackThread();
				mClientFeedbackThread.start();
			}
		} else {
			if (mClientFeedbackThread != null) {
				mClientFeedbackThread.close();
				mClientFeedbackThread = null;
			}
		}
	}

	@Override
	public void sendControllerKeyEvent(ControllerKeyEvent event) {
		// Key state is merged into the state manager instead of being sent directly; the queued
		// sync sends the whole state of the current player.
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateKeyState(event);
		syncOnce(event.getPlayerOrder());
	}

	@Override
	public void sendSpecEvent(SpecEvent event) {
		// Unlike the state events, spec events bypass the state manager and go straight to the
		// target, marked with head 0x01, on the work thread.
		if (mTargetHost == null || !isEnable) return;

	    if (mService == null || event == null || mSelfUnit == null) return;
		event.setPlayerOrder(mPlayer);
		if (mService != null && isEnable) {
			SpecEvent sevent = event;
			mService.runOnWorkThread(new Runnable() {
				
				@Override
				public void run() {
					mTargetHost.sendInputFeedbackData(ExchangePackage.getSendPackage(0x01, mSelfUnit.getStateRevPort(), sevent.getSendBytes()));
				}
			});
		}
	}

	@Override
	public void sendSkeletonHand(SkeletonHand hand) {
		
	}

	@Override
	public void sendStickEvent(StickEvent event) {
		// Stick, acc, gyro, brain, pose and body events all follow the same path: stamp mPlayer,
		// store in the state manager under mPlayer, queue one sync.
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateStickState(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}

	@Override
	public void sendAccEvent(AccEvent event) {
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateAccEvent(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}

	@Override
	public void sendGyroEvent(GyroEvent event) {
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateGyroEvent(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}
	
	public void sendBrainEvent(BrainEvent event) {
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateBrainEvent(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}

	@Override
	public void sendPoseEvent(PoseEvent event) {
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updatePoseEvent(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}
	
	public void sendBodyEvent(BodyEvent event) {
		if (mStateManager == null || event == null) return;
		event.setPlayerOrder(mPlayer);
		mStateManager.updateBodyEvent(mPlayer, event);
		syncOnce(event.getPlayerOrder());
	}

	/**
	 * send multicast data, init operation.
	 */
	private boolean sendMulticastInitData(byte[] data) {
		// Returns false when data is null or the send fails; callers only use the result for
		// nothing but the attempt itself.
		boolean result = false;
		if (data != null) {
			if (ExchangeDataUtil.sendMulticastData("233.0.0.2", 32536, data)) { // send multicast data to multicast server 
				GlobalLog.v("multicast init send succ");
				result = true;
			} else {
				GlobalLog.e("multicast init send failed");
			}
		}
		return result;
	}
	
	/**
	 * check client is valid or not
	 */
    private boolean isValidClient(ExchangeUnit client) {
    	// A client is accepted only if it is non-null and the service's exchange host does not
    	// report it as this device itself; null service or host rejects everything.
    	return client != null && mService != null && mService.getExchangeHost() != null && !mService.getExchangeHost().isSelfClient(client);
    }
	
    /**
     * notify client state change
     */
	protected void notifyClientStateChanged() {
		// A copy of the target is taken now, so the UI callback sees the state as of this call
		// even if mTargetHost changes before the posted runnable runs.
		final ExchangeUnit newone = new ExchangeUnit(mTargetHost);
		if (mService != null && mStateListener != null) {
			mService.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mStateListener != null) { //avoid null object
					    mStateListener.onExchangeClientStateChanged(newone.getState(), newone);
					}
				}
			});
		}
	}

	/**
	 * notify client Info update
	 */
	protected void notifyClientInfoUpdated() {
		final ExchangeUnit newone = new ExchangeUnit(mTargetHost);
		if (mService != null && mStateListener != null) {
			mService.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mStateListener != null) {
						mStateListener.onExchangeClientInfoUpdated(newone);
					}
				}
			});
		}
	}
	
	/**
	 * synchronize state of the current player to target client. Most state operation should call this method
	 * to synchronize state to target client.
	 */
	private synchronized void syncOnce(int player) {
		// Queues a ClientDataSyncRunnable for mPlayer on the work thread; nothing is queued while
		// the service is disabled.
		if (mService != null && isEnable) {
		    mService.runOnWorkThread(new ClientDataSyncRunnable(mPlayer));
		}
	}
	
	/**
	 * clear all players data
	 */
	void clearAllPlayer() {
		// Every known player's state is removed and the resulting state bytes for that player are
		// then sent to the target, so the host receives each player's state as it stands after
		// removal.
		if (mStateManager == null) return;
		Integer[] playerlist = mStateManager.getCurrentPlayer();
		if (playerlist == null || playerlist.length == 0) return;
		for (int player : playerlist) {
			mStateManager.removePlayerOrder(player);
			// Taken per player so a sync runnable cannot interleave a send between removal and
			// this update.
			synchronized (unityLock) {
				if (mTargetHost != null && mSelfUnit != null)
		    	    mTargetHost.sendInputFeedbackData(ExchangePackage.getSendPackage(0x00, mSelfUnit.getStateRevPort(), mStateManager.getStateBytes(player)));
			}
	    	    
		}
	}
	
	/**
	 * Fixed 10 ms pause used between repeated connection and close messages.
	 */
	void delay() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * schedule a check whether the target client is still alive
	 */
	private void checkHostAlive() {
		// Any pending check is cancelled before a new one is scheduled 5 s out, so at most one
		// check runs from here; combined with the 10 s threshold a silent host is dropped roughly
		// 10 to 15 s after its last packet.
		if (mService != null) {
			if (mCheckHostAliveRunnable != null) mService.removeWorkRunnable(mCheckHostAliveRunnable);
			mCheckHostAliveRunnable = new CheckHostAliveRunnable();
		    mService.runOnWorkThread(mCheckHostAliveRunnable, 1000 * 5);
		}
	}
	
	@Override
	public boolean setTargetClient(final ExchangeUnit client) {
		// Validation happens synchronously and decides the return value; the actual switch happens
		// later on the work thread, so true means only that the request was queued.
		boolean isValid = false;
		if (client != null && isValidClient(client) && mService != null) {
			isValid = true;
		} else {
			Log.e(TAG, "CLIENT IS NULL OR IS NOT VALID CLIENT");
			return false;
		}
	
		if (mService != null) {
			mService.runOnWorkThread(new Runnable() {
				
				@Override
				public void run() {
					// Switching to a different host first clears player state on the old one and
					// sends it close messages; re-selecting a connected host just repeats the
					// state notification.
					if (mTargetHost != null) {
						if (!client.equals(mTargetHost)) {
							clearAllPlayer();
							sendCloseMsg(mTargetHost);
						} else if (mTargetHost.getState() == ExchangeUnit.ExClientState.CONNECT) {
							notifyClientStateChanged();
						}
					}
					// mTargetHost is assigned before the feedback listener is re-applied because
					// the feedback thread loops only while a target exists.
					initService();
				    mTargetHost = client;
				    if (mService != null) mService.runOnWorkThread(new SendConnRunnable(client));
				    setFeedbackListener(mFeedbackListener);
				}
			});
		}
		
		return isValid;
	}
	
	@Override
	public boolean setTargetClient(String hostIp, int statePort) {
		// An unknown address and port is added as a placeholder unit with unknown names so the
		// connection can still proceed; the lookup guarantees the list is non-null here.
		ExchangeUnit client = getExchangeClientByIp(hostIp, statePort);
		if (client == null) {
			client = new ExchangeUnit(hostIp, statePort, "unknown", "unknown");
			mExchangeHostList.add(client);
		}
		
		return setTargetClient(client);
	}

	private ExchangeUnit getExchangeClientByIp(String ip, int port) {
		if (ip == null) return null;
		// Matching needs both the address string and the state port to agree, so one address with
		// two ports counts as two units.
		if (mExchangeHostList == null) mExchangeHostList = new ArrayList<ExchangeUnit>() ;
		synchronized (mExchangeHostList) {
			Log.e(TAG, "ip " + ip + " port " + port);
			for (ExchangeUnit clientInfo : mExchangeHostList) {
				if (TextUtils.equals(ip, clientInfo.getAddr()) && clientInfo.getStatePort() == port) {
					return clientInfo;
				}
			}
		}
		return null;
	}

	/**
	 * Close message is sent three times 10 ms apart on the work thread, presumably because UDP
	 * delivery is not guaranteed; nothing is sent if the self unit is gone.
	 */
	protected void sendCloseMsg(ExchangeUnit client) {
		if (mSelfUnit == null)  return;
		final byte[] msg = mSelfUnit.getCloseMsg();
		if (msg != null && mService != null) {
			final ExchangeUnit client2 = client;
		    mService.runOnWorkThread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 3; i++) {
						if (client2 != null) client2.sendStateData(msg);
						delay();
					}
				}
			});
		}
	}

	@Override
	public void setPlayer(int player) {
		// Choosing the current order again is a no-op; for a new order its stored state is removed
		// before mPlayer switches to it.
		if (player == mPlayer) return;
		if (player <= 0 || player >= 32) { //only players 1 to 31 are supported
			Log.e(TAG, "Invalid set player!");
			return;
		}
		if (mStateManager != null) mStateManager.removePlayerOrder(player);
		mPlayer = player;
	}

	@Override
	public void refreshExchangeClientList(OnExchangeListListener listener) {
		refreshExchangeClientList(listener, 1000);
	}

	@Override
	public void refreshAllInOneClientList(OnExchangeListListener listener,
			long timeout) {
		refreshExchangeClientList(listener, timeout, true);
	}

	@Override
	public void refreshExchangeClientList(OnExchangeListListener listener, long timeout) {
		refreshExchangeClientList(listener, timeout, false);
	}
	
	/**
	 * The listener is replaced even when a refresh is already pending, so the pending callback
	 * reports to the newest listener.
	 */
	public void refreshExchangeClientList(OnExchangeListListener listener, long timeout, boolean isAllInOne) {
		this.mClientListener = listener;
		// mRefreshRunnable acts as the in-progress flag; it is cleared by the callback runnable,
		// so only one discovery round can be pending.
		if (mService == null || mRefreshRunnable != null) return;
		if (mTargetHost != null) {
			mTargetHost.closeSendSocket();
			mTargetHost = null;
		}
		initService();
		// Short timeouts are raised to 3000 ms, so the default of 1000 ms waits 3000 ms; this
		// leaves the unicast sweep (up to 254 probes 10 ms apart) time to run.
		if (timeout <= 3000) timeout = 3000;
	    mService.runOnWorkThread(new MultiInitRunnable(timeout));
	    // The list callback is scheduled after the timeout so replies gathered by the info
	    // receiver thread during discovery are included.
	    mRefreshRunnable = new ExchangeListCallbackRunnable(isAllInOne);
	    mService.runOnWorkThread(mRefreshRunnable, timeout); 
	}
	
	void filterExchangeListAllInOne(List<ExchangeUnit> list) {
		// Iterates over a copy because removing from the list being iterated would throw a
		// ConcurrentModificationException.
		List<ExchangeUnit> templist = new ArrayList<ExchangeUnit>();
		templist.addAll(list);
		for (ExchangeUnit unit : templist) {
			// Keeps only driver units whose platform contains "all-in-one"; kept units get a
			// display name chosen by whether the current language type is 1.
			if (!unit.isDriver() || !unit.getPlatform().contains("all-in-one")) {
				list.remove(unit);
			} else {
				if (mService != null && mService.getContext() != null) {
					if (BrisatoCheckUtil.getCurrentLangType(mService.getContext()) == 1) {
						unit.setAppName("Nibiru一体机");
					} else {
					    unit.setAppName("Brisato All in One");
					}
				}
			}
		}
		
	}
	
	@Override
	public void setEnableRelayController(boolean isEnable) {
		isEnableRelay = isEnable;
		if (isEnable) {
			if (mService != null) {
				mService.isUseBtnStart = true;
				mService.isAutoMouse = false;
				mService.isEnableTouchGame = false;
				mService.isUseThumbR = true;
				//set specific exchange parameters
			}
		} else {
			if (mService != null) {
				mService.isUseBtnStart = false;
				mService.isAutoMouse = true;
				mService.isEnableTouchGame = true;
				mService.isUseThumbR = false;
				//set defaults
			}
		}
	}

	@Override
	public boolean isEnableRelayController() {
		return isEnableRelay;
	}

	@Override
	public ExchangeUnit getCurrentClient() {
		// Returns a copy, so callers cannot change the live target's state.
		return mTargetHost == null ? null : new ExchangeUnit(mTargetHost);
	}
	
	@Override
	public void setEnable(boolean enable) {
		// Repeated calls with the same value do nothing, so enable and disable always alternate.
		if (isEnable == enable) return;
		if (enable) {
			// Reconnects to the host remembered at disable time; with no remembered host,
			// setTargetClient logs and returns false.
			initService();
			setTargetClient(mLastExClient);
			if (mFeedbackListener != null) {
				setFeedbackListener(mFeedbackListener);
			}
			if (mCustomDataListener != null) {
				setCustomDataListener(mCustomDataListener);
			}
		} else {
			// destroyService clears the target and the listeners are reset by onHostDisconn, so
			// they are saved first and restored afterward; the restored target has its send socket
			// closed.
			ExchangeUnit client = mTargetHost;
			mLastExClient = client;
			OnExchangeFeedbackListener tempf = mFeedbackListener;
			OnCustomDataListener tempc = mCustomDataListener;
			destroyService();
			mFeedbackListener = tempf;
			mCustomDataListener = tempc;
			mTargetHost = client;
		}
	}

	@Override
	public void sendCustomData(byte[] data) {
		// Custom data is dropped silently when there is no target or the service is disabled.
		if (mTargetHost != null && mService != null && isEnable) {
		    mService.runOnWorkThread(new SendCustomDataRunnable(mTargetHost, data));
		}
	}

	@Override
	public void setCustomDataListener(OnCustomDataListener listener) {
		this.mCustomDataListener = listener;
		if (mCustomDataListener != null) {
			// Starting only when no live thread exists keeps a single custom receiver even if the
			// listener is set repeatedly.
			if (mCustomRevThread == null || !mCustomRevThread.isAlive()) {
				mCustomRevThread = new ClientCustomRevThread(); //start custom thread if necessary
				mCustomRevThread.start();
			}
		} else {
			if (mCustomRevThread != null) { //if no need to rev, close custom receiver thread
				mCustomRevThread.close();
				mCustomRevThread = null;
			}
		}
	}

	@Override
	public void setOnExchangeStateListener(OnExchangeStateListener listener) {
		this.mStateListener = listener;
	}
	
	/**
	 * Thread for send clients state data to target client
	 *
	 */
	class ClientDataThead extends Thread {

		/**
		 * Volatile-free flag read by the loop; close only sets it, so the loop ends after its
		 * current 30 ms sleep at most.
		 */
		boolean isRunning = true;
		long lastCheckTime = 0;
		public ClientDataThead() {
			super("exchange-data-send");
		}
		
		public void close() {
			isRunning = false;
		}
		
		@Override
		public void run() {
			
			// Queues a state sync roughly every 30 ms while a target exists, and every 8 s starts
			// an alive check if none is pending.
			while (mTargetHost != null && isRunning && isEnable) {
				syncOnce(mPlayer);
				if (System.currentTimeMillis() - lastCheckTime > 1000 * 8) {
					lastCheckTime = System.currentTimeMillis();
					if (mCheckHostAliveRunnable == null && isEnable) checkHostAlive();
				}
				
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**
	 * Thread for rev client custom data
	 *
	 */
	class ClientCustomRevThread extends Thread {
		/**
		 * Flag polled between receives; receive blocks, so the loop notices close only after a
		 * packet arrives or the socket fails.
		 */
		boolean isRunning = true;
		
		public ClientCustomRevThread() {
			super("exchange-custom-rev");
		}
		
		public void close() {
			isRunning = false;
		}
		
		@Override
		public void run() {
			GlobalLog.v("EXS REV CUSTOM THREAD START");
			// One buffer is reused for every packet, so the payload is copied out before being
			// handed to another thread.
			byte[] buf = new byte[2048];
            while (isRunning && isEnable) {
            	DatagramPacket packet = null;
            	byte[] data = null;
            	synchronized (unityLock) {
            		// Checked under the lock because destroyService closes and nulls these sockets
            		// under the same lock.
            		if (mSelfUnit == null || mSelfUnit.mCustomRevSocket == null || !mSelfUnit.mCustomRevSocket.isBound()) {
            			Log.e(TAG, "CUSTOM THREAD IS CLOSE DUE TO SOCKET ERROR");
            			return;
            		}
            	}

            	try {
            		packet = new DatagramPacket(buf, buf.length);
            	} catch (Exception e1) {
            	}
            	try {
            		mSelfUnit.mCustomRevSocket.receive(packet);
            	} catch (Exception e) {
            		//rev error. because of thread close, this error is normal
            	}
            	if (!isEnable || !isRunning) break;
            	if (mTargetHost == null || mSelfUnit == null) break;
            	// Packets from any address but the target are ignored.
            	if (TextUtils.equals(packet.getAddress().getHostAddress(), mTargetHost.getAddr())) {
            		data = Arrays.copyOfRange(buf, packet.getOffset(), packet.getOffset() + packet.getLength());
            		String addr = packet.getAddress().getHostAddress();
            		ExchangePackage expkg = ExchangePackage.getPackage(data);
            		if (expkg == null) continue; //error data
            		long time = expkg.time;
                	int port = expkg.statePort;
                	
                	// Any parsed packet from the target's address counts as a sign of life for the
                	// alive check, even if later checks skip it.
                	mTargetHost.lastRevDataTime = System.currentTimeMillis();
                	ExchangeUnit unit = getExchangeClientByIp(addr, port);
                	if (unit == null) continue; //the host does not send any clients info
                	if (!mTargetHost.isEqualsClient(addr, port)) continue; //data should be sent from target host
					// Packets with a time older than the last accepted one are dropped; an equal
					// time is still delivered.
					if (mTargetHost.lastCustomTime > time) continue; //data is late than last time
                	mTargetHost.lastCustomTime = time;
                	if (mService != null) 
					    mService.runOnUiThread(new CustomDataHandleRunnable(expkg.getContent(), mTargetHost));
            	}
            }
            GlobalLog.v("EXS REV CUSTOM THREAD STOP");
		}
	}
	
	/**
	 * thread for receive client feedback data. all data sent to SELF client will be rev from this thread
	 *
	 */
	class ClientFeedbackThread extends Thread {
		/**
		 * Polled between receives; a blocking receive delays the exit until it returns or throws.
		 */
		boolean isRunning = true;
		
		public ClientFeedbackThread() {
			super("exchange-data-feedback");
		}
		
		public void close() {
			isRunning = false;
		}
		
		@Override
		public void run() {
			GlobalLog.v("EXS REV FEEDBACK THREAD START");
			// Unlike the custom thread, each packet gets a fresh array because the packet object
			// itself is passed to a work-thread runnable, and a shared buffer could be overwritten
			// before it is parsed.
			byte[] buf = new byte[2048];
            // The loop needs a target, which is why setTargetClient re-applies the feedback
            // listener only after assigning mTargetHost.
            while (mTargetHost != null && isRunning && isEnable) {
            	if (mSelfUnit == null) {
            		break;
            	}
            	
            	DatagramPacket packet = null;
            	synchronized (unityLock) {
            		if (mSelfUnit == null || mSelfUnit.mInputFeedbackSocket == null || !mSelfUnit.mInputFeedbackSocket.isBound()) {
            			Log.e(TAG, "FEEDBACK THREAD IS CLOSE DUE TO SOCKET ERROR");
            			return;
            		}
            	}

            	try {
            		packet = new DatagramPacket(new byte[buf.length], buf.length);
            	} catch (Exception e1) {
            	}
            	try {
            		mSelfUnit.mInputFeedbackSocket.receive(packet);
            	} catch (Exception e) {
            		//rev error. because of thread close, this error is normal
            	}
            	if (!isEnable || !isRunning) break;
            	if (mTargetHost == null || mSelfUnit == null) break;
            	// Packets are only parsed when a listener exists; the address filter here is
            	// coarse and port and time are checked in FeedbackDataHandleRunnable.
            	if (packet != null && mFeedbackListener != null && packet.getData() != null) {
            		if (TextUtils.equals(packet.getAddress().getHostAddress(), mTargetHost.getAddr()) && mService != null) {
            			mService.runOnWorkThread(new FeedbackDataHandleRunnable(packet));
            		}
                }
               
            }
            GlobalLog.v("EXS REV FEEDBACK THREAD STOP");
		}
	}
	
	/**
	 * Thread for receive multicast clients info.
	 *
	 */
	class ClientInfoReceiverThead extends Thread {
		
		/**
		 * Cleared by close; the loop also stops when the service is disabled or the self unit is
		 * gone.
		 */
		public boolean isRunning = true;
		public ClientInfoReceiverThead() {
			super("exs-info-thread");
		}

		@Override
		public void run() {

			GlobalLog.v("EXS PREPARE REV MULTICAST CLIENT INFO");
			byte[] buf = new byte[2048];
			
			// Each packet on the state socket is parsed into an ExchangeUnit and either updates
			// the target or is added to the discovery list.
			while (isRunning && isEnable) {
				if (mSelfUnit == null) break;
				
				DatagramPacket packet = null;
				synchronized (unityLock) {
					if (mSelfUnit == null || mSelfUnit.mStateSocket == null || !mSelfUnit.mStateSocket.isBound()) {
						Log.e(TAG, "CLIENT INFO REV THREAD IS CLOSE DUE TO SOCKET ERROR");
						return;
					}
				}
				
				try {
                    packet = new DatagramPacket(buf, buf.length);
                } catch (Exception e1) {
                }
                try {
                	mSelfUnit.mStateSocket.receive(packet);
                } catch (Exception e) {
                    //rev error. because of thread close, this error is normal
                }
                
                if (!isRunning || !isEnable) break;
                if (mSelfUnit == null) break;
                
                if (packet != null && packet.getData() != null) {
                	GlobalLog.v("EXS REV CLIENT INFO: " + ExchangeDataUtil.getHexString(packet.getData(), packet.getOffset(), packet.getLength()));
                	
                	ExchangeUnit host = new ExchangeUnit(packet);
                	// Packets that do not yield an address are skipped.
                	if (host.getAddr() == null) continue;
                	GlobalLog.v("EXS REV CLIENT INFO: " + host);
                	
                	if (!isValidClient(host) || mExchangeHostList == null) { // do not view as valid client
                		GlobalLog.w("EXS ADD CLIENT INFO FAILED: " + host.getClientInfo());
                		continue;
                	}
                	
                	// Non-driver units for which isBrisato is true are never listed.
                	if (!host.isDriver()) {
                		if (host.isBrisato()) {
                  		    continue;
                		}
                	}
                	
                	// Any announcement from the target refreshes its last-receive time, keeping
                	// the alive check from dropping it.
                	if (mTargetHost != null && mTargetHost.isEqualsClient(host)) mTargetHost.lastRevDataTime = System.currentTimeMillis();
                	
                	// An update from the target either refreshes its app name when already
                	// connected, or replaces the target with the announced unit and marks it
                	// connected.
                	if (host.fromUpdate && mTargetHost != null && mTargetHost.isEqualsClient(host)) {
                		GlobalLog.v("REV SYNC STATE FROM HOST");
                		mTargetHost.updateSendSocket(host);
                		if (mTargetHost.getState() == ExchangeUnit.ExClientState.CONNECT) {
                			if (!TextUtils.equals(mTargetHost.getAppName(), host.getAppName())) {
                			    mTargetHost.setAppName(host.getAppName());
                			    notifyClientInfoUpdated();
                			}
                			continue;
                		}
                		mTargetHost = host;
                		mTargetHost.setState(ExchangeUnit.ExClientState.CONNECT);
                		notifyClientStateChanged();
                		continue;
                	}
                	
                	// A driver's entry is replaced (remove then add), while a non-driver already
                	// in the list is kept as is and the new packet is skipped.
                	if (host.isDriver()) {
                		mExchangeHostList.remove(host);
                	} else if (mExchangeHostList.contains(host)) { // remove the client first if host is driver.[FOR DRIVER, CAN NOT REMOVE THE CLIENT INFO BASE ON ADDR AND PORT, ALL SHOULD BE REFRESHED]
                		GlobalLog.w("EXS ADD CLIENT INFO FAILED: " + host.getClientInfo());
                		continue;
                	}
                	
                	GlobalLog.v("EXS ADD CLIENT INFO: " + host.getClientInfo());
                	mExchangeHostList.add(host);
                }
			}
			
			GlobalLog.v("EXS CLIENT INFO THREAD STOP");
		}
		
		/**
		 * Also clears the outer field, so initService will start a fresh receiver next time.
		 */
		public void close() {
			isRunning = false;
			mClientInfoThread = null;
		}
		
	}
	
	class CheckHostAliveRunnable implements Runnable {

		@Override
		public void run() {
			// Cleared first so checkHostAlive below can schedule the next check; ClientDataThead
			// also starts a check only while this is null.
			mCheckHostAliveRunnable = null;
			if (mTargetHost != null && mService != null) {
				// Example: last data at t=0 and a check at t=12 s gives 12000 ms, at least 10000,
				// so the host is marked DISCONN and torn down; a check at t=7 s reschedules
				// instead.
				if (System.currentTimeMillis() - mTargetHost.lastRevDataTime >= 1000 * 10) { //no response over 10s, disconnect the host
					mTargetHost.setState(ExchangeUnit.ExClientState.DISCONN);
					notifyClientStateChanged();
					GlobalLog.v("HOST IS NOT EXIST");
					onHostDisconn();
				} else {
					checkHostAlive();
				}
			}
		}
		
	}
	
	/**
	 * sync state of one player to target client
	 *
	 */
	class ClientDataSyncRunnable implements Runnable {

		/**
		 * Player order whose state this runnable sends; values of 0 or less send nothing.
		 */
		int player;
		
		public ClientDataSyncRunnable(int player) {
			this.player = player;
		}
		
		public void run() {
			if (mStateManager == null || !isEnable || player <= 0) return;
			synchronized (unityLock) {
	    	    if (mTargetHost != null && mSelfUnit != null) {
	    	    	// If the previous send was within 10 ms, this send waits 5 ms first; it holds
	    	    	// unityLock while sleeping, so other socket work waits too.
	    	    	if (System.currentTimeMillis() - testTime <= 10) {
	    	    		try {
							Thread.sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
	    	    	}
	    	    	Log.v(TAG, "time: " + (System.currentTimeMillis() - testTime));
	    	    	testTime = System.currentTimeMillis();
		    	    // State packets use head 0x00 and carry the self unit's state receive port so
		    	    // the host can address its replies.
		    	    mTargetHost.sendInputFeedbackData(ExchangePackage.getSendPackage(0x00, mSelfUnit.getStateRevPort(), mStateManager.getStateBytes(player)));
	    	    }
			}
		}
	}
	
	/**
	 * Time of the last state send, read and written only inside unityLock by
	 * ClientDataSyncRunnable.
	 */
	long testTime = 0;
	
	/**
	 * Runnable for get clients list from multicast init
	 *
	 */
	private class ExchangeListCallbackRunnable implements Runnable {

		/**
		 * When true, the reported list is filtered to all-in-one driver units before sorting.
		 */
		boolean isAllInOne = false;
		public ExchangeListCallbackRunnable(boolean isAllInOne) {
			this.isAllInOne = isAllInOne;
		}
		@Override
		public void run() {
			// Nothing is posted if refresh was cancelled, the listener is gone or the service is
			// disabled; mRefreshRunnable is cleared in every case so a new refresh can start.
			if (mService != null && mClientListener != null && isEnable && mRefreshRunnable != null) 
				mService.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (mClientListener != null) {
							// The listener receives a sorted copy, so later changes to the live
							// host list do not affect it.
							List<ExchangeUnit> list = new ArrayList<ExchangeUnit>();
							list.addAll(mExchangeHostList);
							if (isAllInOne) filterExchangeListAllInOne(list);
							sortExchangeList(list);
						    mClientListener.onExchangeClientListChanged(list);
						}
					}
				});
			
			mRefreshRunnable = null;
		}
		
		
	}
	
	/**
	 * runnable for handle client feedback data from state socket binded port. all feedback data will be callback to UI thread.
	 *
	 */
	class FeedbackDataHandleRunnable implements Runnable {

		/**
		 * Packet received by ClientFeedbackThread; its array belongs to this runnable alone.
		 */
		DatagramPacket packet;
		public FeedbackDataHandleRunnable(DatagramPacket packet) {
			this.packet = packet;
		}
		
		@Override
		public void run() {
			// Packets of 10 bytes or fewer are dropped before parsing.
			byte[] data = Arrays.copyOfRange(packet.getData(), packet.getOffset(), packet.getOffset() + packet.getLength());
			if (data == null || data.length <= 10) return;
			String addr = packet.getAddress().getHostAddress();
    		ExchangePackage expkg = ExchangePackage.getPackage(data);
    		if (expkg == null) return; //error data
    		long time = expkg.time;
        	int port = expkg.statePort;
        	
        	// Only packets from the target's address and port with a time strictly newer than the
        	// last accepted feedback are handled, so duplicates and reordered packets are ignored.
        	if (mTargetHost != null && mTargetHost.isEqualsClient(addr, port) && mTargetHost.lastFeedbackTime < time) {
        		mTargetHost.lastFeedbackTime = time;
        		mTargetHost.lastRevDataTime = System.currentTimeMillis();
        		// Any valid feedback marks a pending target as connected, which is how a
        		// connection request is confirmed.
        		if (mTargetHost.getState() != ExchangeUnit.ExClientState.CONNECT) {
        			mTargetHost.setState(ExchangeUnit.ExClientState.CONNECT);
        			notifyClientStateChanged();
        		}
        		// The head selects the payload: 0x02 feedback data, 0x03 an event start or end
        		// depending on isTriggle, 0x04 motor data; other heads are ignored.
        		if (expkg.head == 0x02) {
            		FeedbackData fdata = new FeedbackData(expkg.parser);
            		// Once feedback has been stored, new data with event time 0 or an event time
            		// older than the stored one is discarded.
            		if (mCurrentFeedbackData != null) {
            			if (fdata.getEventTime() == 0L) return;
            			else if (fdata.getEventTime() < mCurrentFeedbackData.getEventTime()) return;
            		}
            		mCurrentFeedbackData = fdata;
            	    if (mService != null) mService.runOnUiThread(new Runnable() {
            	    	
    					@Override
    					public void run() {
                            if (mFeedbackListener != null && mTargetHost != null)
    					        mFeedbackListener.onRevFeedbackData(mTargetHost, fdata);
    					}
    				});
            	} else if (expkg.head == 0x03) {
            		final FeedbackEventData eventData = new FeedbackEventData(expkg.parser);
            		if (eventData.isTriggle()) {
            			if (mService != null)
            			    mService.runOnUiThread(new Runnable() {
            				
            				@Override
            				public void run() {
            					if (mFeedbackListener != null && mTargetHost != null)
            					    mFeedbackListener.onFeedbackEventStart(mTargetHost, eventData);
            				}
            			});
            		} else {
            			if (mService != null)
            			    mService.runOnUiThread(new Runnable() {
            				
            				@Override
            				public void run() {
            					if (mFeedbackListener != null && mTargetHost != null)
            					    mFeedbackListener.onFeedbackEventEnd(mTargetHost, eventData);
            				}
            			});
            		}
            	} else if (expkg.head == 0x04) {
            		final FeedbackMotorData eventData = new FeedbackMotorData(expkg.parser);
        			if (mService != null)
        			    mService.runOnUiThread(new Runnable() {
        				
        				@Override
        				public void run() {
        					if (mFeedbackListener != null && mTargetHost != null)
        					    mFeedbackListener.onFeedbackMotor(mTargetHost, eventData);
        				}
        			});
            	}
        		// The parser is closed after its data has been copied into the feedback objects.
        		if (expkg != null && expkg.parser != null) expkg.parser.close(); //close parser
        	}
		}
		
	}
	
	/**
	 * runnable for handle custom data from custom socket binded port. all custom data sent by target host will be got by this runnable.
	 *
	 */
	class CustomDataHandleRunnable implements Runnable {
		
		/**
		 * Payload already stripped of the package header by ExchangePackage.getContent.
		 */
		byte[] data;
		ExchangeUnit client;
		public CustomDataHandleRunnable(byte[] data, ExchangeUnit client) {
			this.data = data;
			this.client = client;
		}

		@Override
		public void run() {
           if (data != null && mCustomDataListener != null) {
        	    mCustomDataListener.onRevRemoteClientData(client, data);
           }
		}
		
	}
	
	/**
	 * runnable for send 'connection' message to target client
	 *
	 */
	class SendConnRunnable implements Runnable {

		/**
		 * Host to connect to; nothing is sent if it or the self unit is null.
		 */
		ExchangeUnit mUnit;
		public SendConnRunnable(ExchangeUnit unit) {
			this.mUnit = unit;
		}
		@Override
		public void run() {
			if (mUnit == null || mSelfUnit == null) return;
			byte[] data = mSelfUnit.getConnReqMsg();
			
			if (data == null) return;
			// Three requests 10 ms apart are sent before the alive check is armed, so the host
			// gets its first 5 s window from here.
			for (int i = 0; i < 3; i++) { //send connection request based three times.
				mUnit.sendStateData(data);
				delay();
			}
			checkHostAlive();

			// The send loop is started only if not already running; it keeps syncing state until
			// the target is cleared or the service disabled.
			if (mClientDataThread != null && mClientDataThread.isAlive()) return;
			mClientDataThread = new ClientDataThead();
			mClientDataThread.start();
		}
		
	}
	
	/**
	 * runnable for send custom data to target client
	 *
	 */
	class SendCustomDataRunnable implements Runnable {

		/**
		 * Stored at queue time, but run() sends to whatever mTargetHost is when it executes.
		 */
		ExchangeUnit client;
		byte[] data;
		
		public SendCustomDataRunnable(ExchangeUnit client, byte[] data) {
			this.client = client;
			this.data = data;
		}
		@Override
		public void run() {
			// Custom data uses head 0x05 and the custom send path of the target, under the socket
			// lock.
			synchronized (unityLock){
			if (mTargetHost == null || mSelfUnit == null) return;
	    	    mTargetHost.sendCustomData(ExchangePackage.getSendPackage(0x05, mSelfUnit.getStateRevPort(), data));
			}
		}
		
	}
	
	/**
	 * runnable for send multicast data to search target client. This is first step of host search and init process.
	 * 
	 * When MultiInitRunnable is running, clients will send clients state data to this client, and receiver thread
	 * will be notified.
	 *
	 */
	private class MultiInitRunnable implements Runnable {

	    /**
	     * The timeout argument is accepted but not stored.
	     */
	    public MultiInitRunnable (long timeout) {
	    }
	    
	    public String getPrefix(String addr) {
	    	return addr.substring(0, addr.lastIndexOf(".") + 1);
	    }
	    
		@Override
		public void run() {
			if (!isEnable || mService == null || mService.mContext == null || mSelfUnit == null || !NetworkManager.checkNet(mService.mContext) || 
					!NetworkManager.isWifiOrEthernet(mService.mContext)) return;
			// The old list is cleared here, on the work thread, so only units answering this round
			// are reported.
			byte[] data = mSelfUnit.getMulticastMsg();
			mExchangeHostList.clear(); //clear old data while new init operation
			for (int trycounts = 3; trycounts > 0; trycounts--) {
				sendMulticastInitData(data);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			String localAddr = NetworkManager.getLocalHostIp();
			
			if (localAddr != null) {
				// The sweep starts next to the local address and alternates upward and downward;
				// for a local suffix of 100 it probes 101, 99, 102, 98 and so on.
				String prefix = getPrefix(localAddr); //get ip prefix. example: ip 192.168.1.100 --> prefix 192.168.1.
				int suffix = Integer.parseInt(localAddr.substring(localAddr.lastIndexOf(".") + 1, localAddr.length())); 
				int suffix1 = suffix + 1;
				int suffix2 = suffix - 1;
				int count = 0; 
				// Once one side runs out (above 254 or below 0) the other side continues alone;
				// the sweep ends after covering 0 to 254 except the local suffix, 254 addresses in
				// total.
				while (suffix1 < 255 || suffix2 >= 0) { //send unicast data to possible ips
					int use;
					if (count % 2 == 0) {
						if (suffix1 < 255) {
							use = suffix1;
						    suffix1++;
						} else {
							use = suffix2;
							suffix2--;
						}
					} else {
						if (suffix2 >= 0) {
							use = suffix2;
							suffix2--;
						} else {
						    use = suffix1;
							suffix1++;
						}
					}
					String target = prefix + use;
					// Each address gets the message on two ports; the log line appears only when
					// both sends report success.
					if (ExchangeDataUtil.sendSingleData(target, 32030, data) && ExchangeDataUtil.sendSingleData(target, 32035, data)) { 
						GlobalLog.v("send addr: " + target);
					}
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					count++;
				}
			}
			
		}
	}
	
	
	public static void sortExchangeList(List<ExchangeUnit> list) {
		Collections.sort(list, new Comparator<ExchangeUnit>() {

			@Override
			public int compare(ExchangeUnit lhs, ExchangeUnit rhs) {
				if (lhs.getAddr().compareTo(rhs.getAddr()) == 0) {
					if (lhs.isDriver() == rhs.isDriver()) return 0;
					return lhs.isDriver() ? -1 : 1;
				} else {
					return lhs.getAddr().compareTo(rhs.getAddr());
				}
			}
		});
	}

	@Override
	public int getPlayer() {
		return mPlayer;
	}
	
}
