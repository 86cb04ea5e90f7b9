package com.brisato.lib.controller;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.lib.BTDevice;
import com.brisato.lib.feedback.FeedbackData;
import com.brisato.lib.feedback.FeedbackEventData;
import com.brisato.lib.feedback.FeedbackMotorData;
import com.brisato.lib.spec.BlinkEvent;
import com.brisato.lib.spec.BrainEvent;
import com.brisato.lib.spec.GestureEvent;
import com.brisato.lib.spec.ShoeEvent;
import com.brisato.lib.spec.SpecEvent;
import com.brisato.lib.utils.ByteParser;
import com.brisato.lib.utils.NetworkManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

class ExchangeDataReceiver implements
		ExchangeFeedbackService, ExchangeHostManager {
	private static final String TAG = "ExchangeDataReceiver";

	/**
	 * Set once any event or spec package has been handled. Because it is static it survives
	 * closeExchange, so a later checkExchangeService can start the data thread as soon as clients
	 * are known.
	 */
	private static boolean isPreviousConn = false;

	/* 当前manager 单例 */
	private static ExchangeDataReceiver self;
	/**
	 * lock guards creation of the shared instance. unitLock guards the blocks that read or null
	 * mSelfUnit, so the receive threads' socket checks and the teardown in closeExchange do not
	 * interleave inside them.
	 */
	private static final Object lock = new Object();
	private static final Object unitLock = new Object();

	/**
	 * Service that receives every decoded event and whose Context drives the network checks. It is
	 * set to the first registered service, replaced by checkControllerService, and nulled by
	 * closeExchange, which also makes the receive loops end.
	 */
	private ControllerServiceImpl mService;
	private List<ControllerServiceImpl> mUIList = new ArrayList<ControllerServiceImpl>();

	private Handler mWorkHandler;
	private HandlerThread mWorkThread;

	/**
	 * Set in init from ExchangeDataUtil and passed to checkExchangeDevice with each handled client
	 * package.
	 */
	private boolean isDriver;

	/**
	 * This host's own unit, created and bound in init. It owns the state, single, input feedback
	 * and custom receive sockets that the threads read from, and it supplies the state port
	 * stamped into every outgoing package.
	 */
	protected ExchangeUnit mSelfUnit;

	private SyncHostStateThread mSyncHostThread;
	private ClientStateThread mClientStateThread;
	private ClientDataRevThread mDataRevThread;
	private ClientInfoThread mClientInfoThread;
	private ClientSingleInfoThread mClientSingleInfoThread;
	private ClientCustomRevThread mCustomRevThread;

	/**
	 * Remote clients keyed by ExchangeUnit id, which is built from address and state port. It is a
	 * Hashtable because the receive threads, the work thread and the sync thread all add and
	 * remove entries without further locking.
	 */
	private Map<String, ExchangeUnit> mExClientList = new Hashtable<String, ExchangeUnit>();

	/**
	 * Newest feedback per player order. FeedbackDataSendThread resends these entries every 30 ms.
	 */
	private SparseArray<FeedbackData> mLastFeedbackData = null;

	private FeedbackDataSendThread mFeedbackThread = null;

	/**
	 * Multicast socket opened lazily by receiveMulticastData and closed only in closeExchange.
	 */
	MulticastSocket ipSocket = null;

	/**
	 * Returns the one shared instance, creating it with the given service on the first call; later
	 * calls register the service instead. Since closeExchange clears self, the next call after a
	 * shutdown builds a fresh instance.
	 */
	public static synchronized ExchangeDataReceiver getExchangeDataReceiver(
			ControllerServiceImpl service) {
		synchronized (lock) {
			if (self == null) {
				self = new ExchangeDataReceiver(service);
			} else {
				self.addUI(service);
			}
			return self;
		}
	}

	private ExchangeDataReceiver(ControllerServiceImpl service) {
		/* 初始化 */
		addUI(service);
		GlobalLog.v("Exchange data receiver Start");
	}

	/**
	 * Registers a service only once, and the first one also becomes mService. The two-second
	 * recheck is posted only if the work thread exists, so on the very first call it is skipped
	 * and checkServiceAlive starts the network side.
	 */
	private void addUI(ControllerServiceImpl service) {
		if (service != null) {
			synchronized (mUIList) {
				if (!mUIList.contains(service)) {
					mUIList.add(service);
					if (mUIList.size() == 1) {
						mService = service;
					}
				}
			}
			runOnWorkThread(new Runnable() {
				@Override
				public void run() {
					checkControllerService();
				}
			}, 2000);

			if (mUIList.size() > 0) {
				checkServiceAlive();
			}
		}
	}

	/**
	 * Unregisters the service and at once reevaluates which service stays active, which may
	 * schedule a shutdown.
	 */
	public void removeUI(ControllerServiceImpl impl) {
		if (impl != null) {
			synchronized (mUIList) {
				mUIList.remove(impl);
			}
			checkControllerService();
		}
	}

	/**
	 * Drops services whose isEnable is false and makes the remaining enabled service with the
	 * highest index mService, since the copy is scanned from the end and check keeps the first
	 * match. With no enabled service left, a CheckServiceRunnable is scheduled two seconds ahead;
	 * otherwise any pending one is cancelled.
	 */
	private void checkControllerService() {
		synchronized (mUIList) {
			List<ControllerServiceImpl> list = new ArrayList<ControllerServiceImpl>();
			list.addAll(mUIList);
			ControllerServiceImpl check = null;
			ControllerServiceImpl impl;
			// Scanning backwards means that removing index i from mUIList never shifts the entries
			// still to be visited, because the copy and the list share indices.
			for (int i = list.size() - 1; i >= 0; i--) {
				impl = list.get(i);
				if (impl == null || !impl.isEnable) {
					Log.w(TAG, "controler impl is not enable, remove it: "
							+ impl.mContext.toString());
					mUIList.remove(i);
				} else {
					if (check == null) {
						check = impl;
					}
				}
			}
			if (mUIList.size() == 0 || check == null) {
				// A pending check is cancelled before a new one is queued, so only one shutdown
				// check is ever waiting.
				if (mCheckServiceRunnable != null) {
					removeWorkRunnable(mCheckServiceRunnable);
				}
				mCheckServiceRunnable = new CheckServiceRunnable();
				runOnWorkThread(mCheckServiceRunnable, 2000);
			} else {
				if (mCheckServiceRunnable != null) {
					removeWorkRunnable(mCheckServiceRunnable);
					mCheckServiceRunnable = null;
				}
				mService = check;
			}
		}
	}

	/**
	 * Brings the host online. It returns early without a Context, for a service flagged isBrisato
	 * that is not the driver, or when the network checks fail. The self unit is built and bound
	 * only when none exists yet, and a failed bind skips starting the threads.
	 */
	private void init() {
		if (mService == null || mService.mContext == null) {
			Log.v(TAG, "INIT EXCHANGE FAILED: SERVICE IS NULL OR CONTEXT IS NULL");
			return;
		}
		isDriver = ExchangeDataUtil.isBrisatoDriver(mService);
		if (mService != null && mService.isBrisato && !isDriver) {
			Log.v(TAG, "NON BRISATO SERVICE CANNOT INIT EXCHANGE");
			return;
		}
		// This returns only when all three checks fail, so a running access point alone is enough
		// to go on.
		if (mService != null
				&& mService.mContext != null
				&& !NetworkManager.checkNet(mService.mContext)
				&& !NetworkManager.isWifiOrEthernet(mService.mContext)
				&& !NetworkManager.isWifiAPStart(mService.mContext)) {
			Log.v(TAG, "NETWORK IS NOT AVAILABLE, EXCHANGE RETURN");
			return;
		}
		// Subsequent calls skip this block and only run checkExchangeService, which restarts any
		// thread that has died.
		if (mSelfUnit == null) {
			mSelfUnit = new ExchangeUnit(mService.mContext.getPackageName(),
					getAppName(mService.mContext), isDriver);
			if (!mSelfUnit.bindSocket(true)) {
				Log.e(TAG, "bind socket failed");
				return;
			}
		}
		checkExchangeService();
	}

	private String getAppName(Context context) {
		if (context == null) {
			return "unknown";
		} else {
			return BrisatoCheckUtil.getAppName(context);
		}
	}

	/**
	 * Opens the multicast socket on first use or after it was closed. The three-second timeout
	 * makes the info thread wake up regularly to recheck its flag and the network. Returns a
	 * packet of up to 1024 bytes, or null on timeout or any other error.
	 */
	public DatagramPacket receiveMulticastData() {
		DatagramPacket packet;
		try {
			if (ipSocket == null || ipSocket.isClosed()) {
				ipSocket = new MulticastSocket(32536);
				ipSocket.setReuseAddress(true);
				ipSocket.setSoTimeout(3000);

				InetAddress targetAddress = null;
				try {
					targetAddress = InetAddress.getByName("233.0.0.2");
				} catch (UnknownHostException e) {
					e.printStackTrace();
					return null;
				}
				ipSocket.joinGroup(targetAddress);
			}
			byte[] buf = new byte[1024];
			packet = new DatagramPacket(buf, buf.length);
			ipSocket.receive(packet);
		} catch (Exception e) {
			packet = null;
		}
		return packet;
	}

	/**
	 * The task is silently dropped when the work thread has not started yet or was quit by
	 * closeExchange.
	 */
	public void runOnWorkThread(Runnable runnable) {
		if (runnable != null && mWorkHandler != null) {
			mWorkHandler.post(runnable);
		}
	}

	/**
	 * The pending shutdown check, kept so that it can be cancelled when an enabled service shows
	 * up again.
	 */
	CheckServiceRunnable mCheckServiceRunnable;

	public void runOnWorkThread(Runnable runnable, long delay) {
		if (runnable != null && mWorkHandler != null) {
			mWorkHandler.postDelayed(runnable, delay);
		}
	}

	public void removeWorkRunnable(Runnable runnable) {
		if (runnable != null && mWorkHandler != null) {
			mWorkHandler.removeCallbacks(runnable);
		}
	}

	/**
	 * Tears down in order. Virtual players are removed while mService is still set, and the two
	 * info threads are told to stop. The other thread references are dropped, and those loops end
	 * once mService, mSelfUnit or the listener reads null. Then the client send sockets are
	 * closed, the work thread quits, the multicast group is left, and the self unit's sockets are
	 * closed under unitLock.
	 */
	private void closeExchange() {
		GlobalLog.v("close exr");
		if (mService != null) {
			List<BTDevice> vlist = mService.getVirtualDeviceList();
			for (BTDevice dev : vlist) {
				if (mService != null && dev != null) {
					mService.removePlayer(dev.getPlayerOrder());
				}
			}
		}

		if (mClientInfoThread != null) {
			mClientInfoThread.close();
			mClientInfoThread = null;
		}
		if (mClientSingleInfoThread != null) {
			mClientSingleInfoThread.close();
			mClientSingleInfoThread = null;
		}
		if (mClientStateThread != null) {
			mClientStateThread = null;
		}
		if (mDataRevThread != null) {
			mDataRevThread = null;
		}
		setCustomDataListener(null);
		if (mFeedbackThread != null) {
			mFeedbackThread = null;
		}
		List<ExchangeUnit> list = getExchangeClientList();
		for (ExchangeUnit client : list) {
			if (client != null) {
				client.closeSendSocket();
			}
		}

		if (mSyncHostThread != null) {
			mSyncHostThread = null;
		}

		if (mWorkThread != null) {
			mWorkThread.quit();
			mWorkThread = null;
			mWorkHandler = null;
		}
		if (ipSocket != null) {
			try {
				InetAddress targetAddress = null;
				try {
					targetAddress = InetAddress.getByName("233.0.0.2");
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				ipSocket.leaveGroup(targetAddress);
			} catch (IOException e) {
				e.printStackTrace();
			}
			ipSocket.close();
			ipSocket = null;
		}

		synchronized (unitLock) {
			if (mSelfUnit != null) {
				mSelfUnit.closeBindSocket();
				mSelfUnit.closeSendSocket();
				mSelfUnit = null;
			}
			mService = null;
		}

		// Clearing the singleton lets the next getExchangeDataReceiver call start a new instance.
		self = null;
	}

	/**
	 * Short 10 ms pause between the three repeated UDP sends of one message, so the copies are not
	 * sent back to back.
	 */
	void delay() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Answers a client's announcement. The reply is built from the client's own timestamp and sent
	 * three times, 10 ms apart, since UDP delivery is not guaranteed. The state thread is then
	 * kept running so that the client's state messages, including nbr_connect, are received.
	 */
	private void handleClientInfo(DatagramPacket packet) {
		ExchangeUnit unit = new ExchangeUnit(packet);
		if (unit == null || unit.getAddr() == null) {
			return;
		}
		byte[] sendMSG = null;
		synchronized (unitLock) {
			if (mSelfUnit != null) {
				sendMSG = mSelfUnit.getHostResMsg(unit.mTimeStamp);
			}
		}
		if (sendMSG == null || mService == null) {
			GlobalLog.e("EXR: send multicast failed: " + unit.getClientInfo());
			return;
		}
		for (int i = 0; i < 3; i++) {
			unit.sendStateData(sendMSG);
			delay();
		}
		if (mClientStateThread == null || !mClientStateThread.isAlive()) {
			mClientStateThread = new ClientStateThread();
			mClientStateThread.start();
		}
		if (mService != null) {
			GlobalLog.v("EXR : send multicast succ: " + unit.getClientInfo()
					+ " " + mService.isBrisato + ":" + mService.isService);
		}
	}

	/**
	 * Starts a new resend thread when none exists or the last one has ended.
	 */
	void checkFeedbackThread() {
		if (mFeedbackThread == null || !mFeedbackThread.isAlive()) {
			mFeedbackThread = new FeedbackDataSendThread();
			mFeedbackThread.start();
		}
	}

	@Override
	public synchronized void syncFeedbackData(final FeedbackData data) {
		if (data != null && !data.isExchange() && mSelfUnit != null) {
			if (mLastFeedbackData == null) {
				mLastFeedbackData = new SparseArray<FeedbackData>();
			}
			if (data.playerOrder > 0) {
				// When the key is already present, append behaves like put, so a later feedback
				// for the same player replaces the earlier one.
				mLastFeedbackData.append(data.playerOrder, data);
				if (mWorkHandler != null) {
					mWorkHandler.post(new Runnable() {

						@Override
						public void run() {
							sendFeedbackData(data);
						}
					});
				}
				checkFeedbackThread();
			}
		}
	}

	public List<ExchangeUnit> getExchangeClientList() {
		List<ExchangeUnit> list = new ArrayList<ExchangeUnit>();
		list.addAll(mExClientList.values());
		return list;
	}

	@Override
	public void sendFeedbackMotor(final FeedbackMotorData event) {
		if (event == null || event.isExchange() || mSelfUnit == null) {
			return;
		}
		if (mWorkHandler != null) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					// The checks are repeated inside the task because mSelfUnit may have been
					// cleared by the time the work thread runs it.
					if (event == null || event.isExchange()
							|| mSelfUnit == null) {
						return;
					}
					byte[] data = ExchangePackage.getSendPackage(
							4,
							mSelfUnit.getStateRevPort(), event.getSendBytes());
					List<ExchangeUnit> list = getExchangeClientList();
					for (ExchangeUnit client : list) {
						if (client != null && client.isEnable) {
							client.sendInputFeedbackData(data);
						}
					}
				}
			});
		}
	}

	@Override
	public void startFeedbackEvent(final FeedbackEventData event) {
		if (event == null || event.isExchange() || mSelfUnit == null) {
			return;
		}
		event.setTriggle(true);
		if (mWorkHandler != null) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					byte[] data = ExchangePackage.getSendPackage(
							3,
							mSelfUnit.getStateRevPort(), event.getSendBytes());
					List<ExchangeUnit> list = getExchangeClientList();
					for (ExchangeUnit client : list) {
						if (client != null && client.isEnable) {
							client.sendInputFeedbackData(data);
						}
					}
				}
			});
		}
	}

	@Override
	public void stopFeedbackEvent(final FeedbackEventData event) {
		if (event == null || event.isExchange() || mSelfUnit == null) {
			return;
		}
		event.setTriggle(false);
		if (mWorkHandler != null) {
			mWorkHandler.post(new Runnable() {
				@Override
				public void run() {
					byte[] data = ExchangePackage.getSendPackage(
							3,
							mSelfUnit.getStateRevPort(), event.getSendBytes());
					List<ExchangeUnit> list = getExchangeClientList();
					for (ExchangeUnit client : list) {
						if (client != null && client.isEnable) {
							client.sendInputFeedbackData(data);
						}
					}
				}
			});

		}
	}

	/**
	 * Pushes the host's sync message to one enabled client three times, with 10 ms gaps. It is
	 * called on nbr_connect and every two seconds by SyncHostStateThread.
	 */
	void syncClientState(ExchangeUnit unit) {
		if (unit == null || !unit.isEnable || mSelfUnit == null) {
			return;
		}
		Log.v(TAG, "SYNC HOST STATE TO CLIENT");
		byte[] sendMSG = mSelfUnit.getSyncMsg();
		if (sendMSG != null) {
			for (int j = 0; j < 3; j++) {
				unit.sendStateData(sendMSG);
				delay();
			}
		}
	}

	/**
	 * Collects every client whose current player equals the given order, so callers can tell
	 * whether a slot is shared.
	 */
	List<ExchangeUnit> getExchangeList(int player) {
		List<ExchangeUnit> list = new ArrayList<ExchangeUnit>();
		List<ExchangeUnit> checklist = getExchangeClientList();
		for (ExchangeUnit unit : checklist) {
			if (unit.getCurrentPlayer() == player) {
				list.add(unit);
			}
		}
		return list;
	}

	/**
	 * Tallies the eight player slots over all client states. A state is live if isRun is set and
	 * data arrived within ten seconds; it adds 1 if live and 1 is taken off if not, and -255 marks
	 * a slot never seen. For example, one live and two stale states on slot 2 go 1, 0, -1, so slot
	 * 2 is removed. Slots ending at zero or below are removed from the service and from every
	 * client, and clients left with no state are dropped.
	 */
	public void checkClientLive() {
		if (mService == null) {
			return;
		}
		int player[] = new int[8];
		// -255 marks a player slot with no client state seen
		Arrays.fill(player, -255);
		List<ExchangeUnit> list = getExchangeClientList();
		for (ExchangeUnit client : list) {
			// A client with no player state is kept for ten seconds after its last received data
			// and then forgotten.
			if (client == null || client.mClientState.size() <= 0) {
				if (System.currentTimeMillis() - client.lastRevDataTime > 10000L) {
					mExClientList.remove(client.getId());
				}
				continue;
			}
			int p = -1;
			boolean isLive = false;
			for (int i = 0; i < client.mClientState.size(); i++) {
				p = client.mClientState.keyAt(i);
				isLive = client.mClientState.valueAt(i).isRun
						&& System.currentTimeMillis()
								- client.mClientState.valueAt(i)
										.getLastRevTime() < 10000L;
				if (isLive) {
					if (p >= 0 && p < 8) {
						if (player[p] == -255) {
							player[p] = 1;
						} else {
							player[p] += 1;
						}
					}
				} else if (p >= 0 && p < 8) {
					if (player[p] == -255) {
						player[p] = -1;
					} else {
						player[p] -= 1;
					}
				}
			}
		}
		for (int i = 0; i < player.length; i++) {
			if (player[i] <= 0 && player[i] != -255) {
				if (mService != null) {
					mService.removePlayer(i);
					for (ExchangeUnit client : list) {
						if (client != null) {
							client.mClientState.remove(i);
						}
						if (client.mClientState.size() == 0) {
							mExClientList.remove(client.getId());
						}
					}
				}
			}
		}
		// Virtual devices whose tag no longer names a known client lose their player too, which
		// catches the clients dropped above.
		if (mService != null) {
			List<BTDevice> vlist = mService.getVirtualDeviceList();
			for (BTDevice dev : vlist) {
				if (dev.tag != null) {
					ExchangeUnit unit = mExClientList.get(dev.tag);
					if (unit == null && mService != null) {
						mService.removePlayer(dev.getPlayerOrder());
					}
				}
			}
		}
		if (mService != null
				&& mService.mContext != null
				&& !(NetworkManager.checkNet(mService.mContext) || NetworkManager
						.isWifiAPStart(mService.mContext))) {
			return;
		}
	}

	/**
	 * Takes mSelfUnit under unitLock, so the state port comes from one unit even if closeExchange
	 * runs meanwhile. Packages go out with type code 2.
	 */
	protected void sendFeedbackData(FeedbackData data) {
		ExchangeUnit unit;
		synchronized (unitLock) {
			if (mSelfUnit == null || data == null) {
				return;
			}
			unit = mSelfUnit;
		}
		List<ExchangeUnit> list = getExchangeClientList();
		for (ExchangeUnit client : list) {
			if (client != null && client.isEnable && mSelfUnit != null) {
				client.sendInputFeedbackData(ExchangePackage.getSendPackage(
						2,
						unit.getStateRevPort(), data.getSendBytes()));
			}
		}
	}

	@Override
	public boolean isSelfClient(ExchangeUnit client) {
		return client != null
				&& TextUtils.equals(client.getAddr(),
						NetworkManager.getLocalHostIp());
	}

	/**
	 * Shuts the exchange down only if the service list is still empty when the delayed check runs.
	 */
	class CheckServiceRunnable implements Runnable {

		@Override
		public void run() {
			if (mUIList.size() <= 0) {
				removeWorkRunnable(this);
				closeExchange();
			}
		}

	}

	/**
	 * Turns the change between a client's last key bitmask and the new one into key events. For
	 * each KEYCODE_MASK_INDEX entry, a bit that went from set to clear gives action 1, a bit from
	 * clear to set gives action 0, and an unchanged bit gives nothing. With masks 1 and 2, old
	 * 0b01 and new 0b10 give action 1 for the first key and action 0 for the second. Players
	 * outside 1 to 31 are ignored.
	 */
	protected void handleKeyState(int player, long keycodes,
			ExchangeClientState client) {
		if (player <= 0 || player >= 32
				|| client == null) {
			return;
		}
		long keyState = client.mKeyState;
		if (keycodes != keyState) {
			for (int i = 0; i < StateManager.KEYCODE_MASK_INDEX.size(); i++) {
				int key = StateManager.KEYCODE_MASK_INDEX.keyAt(i);
				int value = StateManager.KEYCODE_MASK_INDEX.get(key);
				if ((StateManager.KEYCODE_MASK[value] & keyState) > 0
						&& (StateManager.KEYCODE_MASK[value] & keycodes) == 0) {
					ControllerKeyEvent event = new ControllerKeyEvent(
							1, key, player);
					event.exchange = true;
					if (mService != null) {
						mService.handleKeyEventInternal(event);
					}
				} else if ((StateManager.KEYCODE_MASK[value] & keyState) == 0
						&& (StateManager.KEYCODE_MASK[value] & keycodes) > 0) {
					ControllerKeyEvent event = new ControllerKeyEvent(
							0, key, player);
					event.exchange = true;
					if (mService != null) {
						mService.handleKeyEventInternal(event);
					}
				}
			}
			// The new mask is stored only after all events are fired, and only when it changed.
			client.mKeyState = keycodes;
		}
	}

	/**
	 * Skips one byte, reads a type int and hands the rest to a separate parser for the event
	 * constructor. That parser is closed whether or not the type matched. Only types 100, 101, 103
	 * and 104 produce an event; any other type is dropped without a message.
	 */
	protected void handleSpecEvent(ByteParser data) {
		if (data != null) {
			data.nextByte();// skip leading byte
			int type = data.nextInt();
			ByteParser specData = new ByteParser(data);
			SpecEvent event = null;
			switch (type) {
			case 100:
				event = new BrainEvent(specData);
				break;
			case 101:
				event = new GestureEvent(specData);
				break;
			case 103:
				event = new ShoeEvent(specData);
				break;
			case 104:
				event = new BlinkEvent(specData);
				break;
			default:
				break;
			}
			specData.close();
			if (event != null) {
				event.exchange = true;
				if (mService != null) {
					mService.handleSpecEventListener(event.getSendBundle());
				}
			}
		}
	}

	/**
	 * Reads the event state fields in a fixed order that must match the sender's layout: player
	 * byte, key bitmask long, eight stick floats, three acceleration floats, three gyro floats,
	 * three ints and six pose floats. Stick events are posted only when the values differ from the
	 * last ones for this state. Acceleration, gyro and pose are forwarded on every package.
	 */
	protected void handleEventState(ByteParser data, ExchangeClientState mState) {
		if (data != null && mService != null) {
			int player = data.nextByte();
			long keystate = data.nextLong();
			handleKeyState(player, keystate, mState);

			float[] stick = new float[8];
			for (int i = 0; i < stick.length; i++) {
				stick[i] = data.nextSpecFloat();
			}
			if (mService != null && !Arrays.equals(mState.mLastStick, stick)) {
				StickEvent stickevent = new StickEvent(stick, player);
				stickevent.exchange = true;

				mState.mLastStick = stick;
				mState.mStickEvent = stickevent;
				StickEvent sevents[] = new StickEvent[] { stickevent };
				mService.postHandleSDKStickEvent(false, sevents);
			}

			float[] acc = new float[3];
			for (int i = 0; i < acc.length; i++) {
				acc[i] = data.nextSpecFloat();
			}
			AccEvent aevent = new AccEvent();
			aevent.setAxisValue(acc);
			aevent.setPlayerOrder(player);
			aevent.exchange = true;
			if (mService != null) {
				AccEvent aevents[] = new AccEvent[] { aevent };
				mService.handleAccEvent(aevents);
			}

			float[] gyro = new float[3];
			for (int i = 0; i < gyro.length; i++) {
				gyro[i] = data.nextSpecFloat();
			}

			GyroEvent gevent = new GyroEvent();
			gevent.setAxisValue(gyro);
			gevent.setPlayerOrder(player);
			gevent.exchange = true;
			if (mService != null) {
				mService.handleGyroEvent(new GyroEvent[] { gevent });
			}

			// These three ints are read so that the parser reaches the pose floats that follow.
			int brain[] = new int[3];
			for (int i = 0; i < brain.length; i++) {
				brain[i] = data.nextInt();
			}

			float[] pose = new float[6];
			for (int i = 0; i < pose.length; i++) {
				pose[i] = data.nextSpecFloat();
			}
			PoseEvent pevent = new PoseEvent(player, pose[0], pose[1], pose[2],
					pose[3], pose[4], pose[5]);
			pevent.exchange = true;
			if (mService != null) {
				mService.handlePoseEvent(pevent);
			}
		}
	}

	/**
	 * Enabling registers the service and may start the network side; disabling unregisters it and
	 * may schedule the shutdown check.
	 */
	public void setEnable(ControllerServiceImpl service, boolean isEnable) {
		if (isEnable) {
			addUI(service);
		} else {
			removeUI(service);
		}
	}

	@Override
	public List<ExchangeUnit> getRemoteClientList() {
		List<ExchangeUnit> list = new ArrayList<ExchangeUnit>();
		list.addAll(mExClientList.values());
		return list;
	}

	@Override
	public void setEnableClient(ExchangeUnit client, boolean isEnable) {
		List<ExchangeUnit> list = getRemoteClientList();
		for (ExchangeUnit check : list) {
			if (check != null && check.equals(client)) {
				check.isEnable = isEnable;
				break;
			}
		}
	}

	OnCustomDataListener mCustomDataListener;

	@Override
	public void setCustomDataListener(OnCustomDataListener listener) {
		mCustomDataListener = listener;
		if (mCustomDataListener != null) {
			if (mCustomRevThread == null || !mCustomRevThread.isAlive()) {
				mCustomRevThread = new ClientCustomRevThread();
				mCustomRevThread.start();
			}
		}
	}

	@Override
	public void broadcastCustomData(byte[] data) {
		final List<ExchangeUnit> list = getRemoteClientList();
		for (ExchangeUnit client : list) {
			if (client != null && client.lastRevDataTime > 0) {
				sendCustomData(client, data);
			}
		}
	}

	@Override
	public void sendCustomData(final ExchangeUnit client, final byte[] data) {
		if (client != null && data != null && mWorkHandler != null
				&& mService != null) {
			mWorkHandler.post(new SendCustomDataRunnable(client, data));
		}
	}

	@Override
	public void checkExchangeService() {
		if (mService == null
				|| !NetworkManager.checkNet(mService.mContext)) {
			return;
		}
		if (mClientInfoThread == null || !mClientInfoThread.isAlive()) {
			if (mClientInfoThread != null) {
				mClientInfoThread.close();
			}
			mClientInfoThread = new ClientInfoThread();
			mClientInfoThread.start();
		}
		if (mClientSingleInfoThread == null
				|| !mClientSingleInfoThread.isAlive()) {
			if (mClientSingleInfoThread != null) {
				mClientSingleInfoThread.close();
			}
			mClientSingleInfoThread = new ClientSingleInfoThread();
			mClientSingleInfoThread.start();
		}
		if (mWorkThread == null || !mWorkThread.isAlive()) {
			mWorkThread = new HandlerThread("exchange-worker-thread");
			mWorkThread.start();

			// runOnWorkThread, removeWorkRunnable and all feedback sends do nothing until this
			// handler exists.
			mWorkHandler = new Handler(mWorkThread.getLooper());
		}
		if (mClientStateThread == null || !mClientStateThread.isAlive()) {
			mClientStateThread = new ClientStateThread();
			mClientStateThread.start();
		}

		if (isPreviousConn && mExClientList.size() > 0) {
			if (mDataRevThread == null || !mDataRevThread.isAlive()) {
				mDataRevThread = new ClientDataRevThread();
				mDataRevThread.start();
			}
		}

		if (mCustomDataListener != null && mExClientList.size() > 0) {
			setCustomDataListener(mCustomDataListener);
		}
	}

	/**
	 * Reads custom packages into one reused 2 KB buffer and copies each payload out before the
	 * next receive overwrites it. Packages from unknown or disabled clients, or older than the
	 * client's last custom time, are dropped. The rest refresh lastRevDataTime and reach the
	 * listener on the UI thread.
	 */
	class ClientCustomRevThread extends Thread {

		public ClientCustomRevThread() {
			super("exr-revcustom-thread");
		}

		@Override
		public void run() {
			Log.v(TAG, "EXR CUSTOM PREPRE TO REV DATA");
			byte[] buf = new byte[2048];
			while (mCustomDataListener != null && mService != null
					&& mSelfUnit != null) {
				synchronized (unitLock) {
					// Checked under unitLock on each pass; a missing or unbound socket ends the
					// thread instead of looping on errors.
					if (mSelfUnit == null || mSelfUnit.mCustomRevSocket == null
							|| !mSelfUnit.mCustomRevSocket.isBound()) {
						Log.e(TAG, "CUSTOM REV THREAD IS CLOSE DUE TO SOCKET ERROR");
						return;
					}
				}
				DatagramPacket packet;
				try {
					packet = new DatagramPacket(buf, buf.length);
				} catch (Exception e1) {
					packet = null;
				}
				try {
					mSelfUnit.mCustomRevSocket.receive(packet);
				} catch (Exception e) {
					packet = null;
				}
				if (mService == null || mSelfUnit == null
						|| mCustomDataListener == null) {
					break;
				}
				if (packet != null && packet.getData() != null) {
					Log.v(TAG, "CUSTOM: " + Arrays.toString(packet.getData()));
					byte[] data = Arrays.copyOfRange(buf, packet.getOffset(),
							packet.getOffset() + packet.getLength());
					String addr = packet.getAddress().getHostAddress();
					ExchangePackage expkg = ExchangePackage.getPackage(data);
					if (expkg != null) {
						long time = expkg.time;
						int port = expkg.statePort;
						ExchangeUnit client = mExClientList.get(ExchangeUnit
								.getUnitId(addr, port));
						if (client == null || !client.isEnable
								|| time < client.lastCustomTime) {
							continue;
						}
						client.lastCustomTime = time;
						client.lastRevDataTime = System.currentTimeMillis();
						if (mService != null) {
							mService.runOnUiThread(new CustomDataHandleRunnable(
									expkg.getContent(), client));
						}
					} else {
						continue;
					}
				}
			}
			Log.v(TAG, "EXR CUSTOM REV DATA STOP");
		}

	}

	@Override
	public void updateInfo(String appName) {
		if (appName != null && mSelfUnit != null) {
			mSelfUnit.setAppName(appName);
		}
	}

	@Override
	public ExchangeFeedbackService getExchangeFeedbackService() {
		return this;
	}

	@Override
	public void checkServiceAlive() {
		if (mService == null || mService == null || mService.mContext == null) {
			return;
		}
		if (NetworkManager.checkNet(mService.mContext)
				|| NetworkManager.isWifiAPStart(mService.mContext)) {
			if (NetworkManager.isWifiOrEthernet(mService.mContext)) {
				init();
			}
		}
	}

	/**
	 * Receives input packages on the input feedback socket and hands a copy of each payload to the
	 * work thread. Parsing and dispatch therefore run there one package at a time, in arrival
	 * order.
	 */
	class ClientDataRevThread extends Thread {

		public ClientDataRevThread() {
			super("exr-revdata-thread");
		}

		@Override
		public void run() {
			GlobalLog.v("EXR PREPRE TO REV DATA");
			byte[] buf = new byte[2048];
			while (mService != null && mSelfUnit != null) {
				synchronized (unitLock) {
					if (mSelfUnit == null || mSelfUnit.mInputFeedbackSocket == null
							|| !mSelfUnit.mInputFeedbackSocket.isBound()) {
						Log.e(TAG, "DATA THREAD IS CLOSE DUE TO SOCKET ERROR");
						return;
					}
				}
				DatagramPacket packet;
				try {
					packet = new DatagramPacket(buf, buf.length);
				} catch (Exception e1) {
					packet = null;
				}
				try {
					mSelfUnit.mInputFeedbackSocket.receive(packet);
				} catch (Exception e) {
					packet = null;
				}
				if (mService == null || mSelfUnit == null) {
					break;
				}
				if (packet != null && packet.getData() != null) {
					byte[] data = Arrays.copyOfRange(buf, packet.getOffset(),
							packet.getOffset() + packet.getLength());
					runOnWorkThread(new ClientDataRunnable(packet, data));
				} else {
					continue;
				}
			}
			GlobalLog.v("EXR REV DATA STOP");
		}

	}

	/**
	 * Handles one client input package; head 0 carries event state and head 1 a spec event. The
	 * player number comes from byte 19 of the raw data. Packages for player 0 or below, or from
	 * unregistered clients, are dropped.
	 */
	class ClientDataRunnable implements Runnable {

		DatagramPacket packet;
		byte[] data = null;

		public ClientDataRunnable(DatagramPacket packet, byte[] data) {
			this.packet = packet;
			this.data = data;
		}

		@Override
		public void run() {
			if (data == null) {
				return;
			}
			ExchangePackage expkg = ExchangePackage.getPackage(data);
			// head 0: event state package, head 1: spec event package
			if (expkg != null
					&& (expkg.head == 0 || expkg.head == 1)) {
				isPreviousConn = true;
				String addr = packet.getAddress().getHostAddress();
				long time = expkg.time;
				int client_port = expkg.statePort;
				int player = data[19];

				if (player <= 0) {
					return;
				}

				ExchangeUnit client = mExClientList.get(ExchangeUnit.getUnitId(
						addr, client_port));
				if (client == null) {
					return;
				}
				int current_player = client.getCurrentPlayer();

				// A client that switched player gives up its old state. The old slot is removed
				// only if no other client holds it, and the device is checked for the new player.
				if (current_player != player && current_player > 0) {
					List<ExchangeUnit> list = getExchangeList(current_player);
					if (list.size() <= 1) {
						if (mService != null) {
							mService.removePlayer(current_player);
						}
					}
					client.mClientState.remove(current_player);
					mService.checkExchangeDevice(player, client, isDriver);
				}

				// Besides that, the device is rechecked at most once every two seconds per client.
				if (System.currentTimeMillis()
						- client.lastCheckPlayerTime > 2000L) {
					mService.checkExchangeDevice(player, client, isDriver);
					client.lastCheckPlayerTime = System.currentTimeMillis();
				}

				// Each player has its own state. Old packages are detected by comparing event and
				// spec times separately, and the receive time is refreshed before that comparison.
				ExchangeClientState mState = client.mClientState.get(player);

				if (mState == null) {
					mState = new ExchangeClientState();
				}

				mState.updateRevTime();
				if (expkg.head == 0) {
					long lastTime = mState.lastDataTime;
					if (time < lastTime) {
						GlobalLog.v("old event data, abandon");
						return;
					}
					mState.lastDataTime = time;
					handleEventState(expkg.parser, mState);
				} else if (expkg.head == 1) {
					long lastSpecTime = mState.lastSpecTime;
					if (time < lastSpecTime) {
						GlobalLog.v("old spec data, abandon");
						return;
					}
					mState.lastSpecTime = time;
					handleSpecEvent(expkg.parser);
				}
				if (expkg != null && expkg.parser != null) {
					expkg.parser.close();
				}
				// A state is stored only after it was handled, so a new state joins the client's
				// map here.
				client.mClientState.put(player, mState);
			}
		}
	}

	/**
	 * Listens on the state socket for client control messages. nbr_connect registers or replaces
	 * the client, syncs it and starts the data and sync threads. nbr_close marks all of that
	 * client's player states stopped and runs checkClientLive so their players are removed at
	 * once. Timeouts and unparsable packets just loop again.
	 */
	class ClientStateThread extends Thread {

		public ClientStateThread() {
			super("exr-state-thread");
		}

		@Override
		public void run() {
			GlobalLog.v("EXR PREPARE TO REV STATE");
			byte[] buf = new byte[2048];
			while (mService != null && mSelfUnit != null) {
				synchronized (unitLock) {
					if (mSelfUnit == null || mSelfUnit.mStateSocket == null
							|| !mSelfUnit.mStateSocket.isBound()) {
						Log.e(TAG, "HOST STATE THREAD IS CLOSE DUE TO SOCKET ERROR");
						return;
					}
				}
				DatagramPacket packet;
				try {
					packet = new DatagramPacket(buf, buf.length);
				} catch (Exception e1) {
					packet = null;
				}
				try {
					mSelfUnit.mStateSocket.receive(packet);
				} catch (Exception e) {
					packet = null;
				}
				if (packet == null || packet.getData() == null
						|| packet.getAddress() == null) {
					continue;
				}
				// A packet from this device's own address ends the thread.
				if (TextUtils.equals(packet.getAddress().getHostAddress(),
						NetworkManager.getLocalHostIp())) {
					return;// stop self
				}

				ExchangeUnit unit = new ExchangeUnit(packet);
				if (unit == null || unit.getAddr() == null) {
					Log.e(TAG, "REV CLIENT STATE INFO FAILED");
					continue;
				}
				if (unit.isFromMsg("nbr_connect")) {
					unit.lastRevDataTime = System.currentTimeMillis();
					mExClientList.put(unit.getId(), unit);

					syncClientState(unit);

					if (mDataRevThread == null || !mDataRevThread.isAlive()) {
						mDataRevThread = new ClientDataRevThread();
						mDataRevThread.start();
					}
					if (mSyncHostThread == null || !mSyncHostThread.isAlive()) {
						mSyncHostThread = new SyncHostStateThread();
						mSyncHostThread.start();
					}
				} else if (unit.isFromMsg("nbr_close")) {
					ExchangeUnit old = mExClientList.get(unit.getId());
					if (old != null) {
						for (int i = 0; i < old.mClientState.size(); i++) {
							old.mClientState.valueAt(i).isRun = false;
						}
						checkClientLive();
					}
				}
			}
			GlobalLog.v("EXR REV STATE STOP");
		}
	}

	/**
	 * Loops on the multicast socket and answers each announcement. A null packet ends the loop
	 * only when neither a network nor an access point is available. close only sets a flag, which
	 * is seen once the current receive returns or times out.
	 */
	class ClientInfoThread extends Thread {

		boolean isRun = true;

		public ClientInfoThread() {
			super("exr-info-thread");
		}

		public void close() {
			isRun = false;
		}

		@Override
		public void run() {
			GlobalLog.v("EXR PREPARE TO REV MULTICAST");
			while (mService != null && mService != null && isRun) {
				DatagramPacket packet = receiveMulticastData();
				if (mService == null || !isRun) {
					break;
				}
				if (packet != null && packet.getData() != null) {
					GlobalLog.v("REV MULTICAST FROM CLIENT: "
							+ Arrays.toString(packet.getData()));
					handleClientInfo(packet);
				} else {
					if (mService != null && mService.mContext != null) {
						if (!NetworkManager.checkNet(mService.mContext)
								&& !NetworkManager
										.isWifiAPStart(mService.mContext)) {
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Handles announcements the same way as the multicast thread, but they arrive directly on the
	 * self unit's single socket, using a fresh 1 KB buffer for each receive.
	 */
	class ClientSingleInfoThread extends Thread {
		boolean isRun = true;

		public ClientSingleInfoThread() {
			super("exr-info-single-thread");
		}

		public void close() {
			isRun = false;
		}

		@Override
		public void run() {
			GlobalLog.v("EXR PREPARE TO REV SINGLECAST");
			while (mService != null && mService != null && isRun) {
				GlobalLog.v("EX RSTART TO REV SINGLECAST");
				byte[] buf = new byte[1024];
				DatagramPacket packet = new DatagramPacket(buf, buf.length);
				synchronized (unitLock) {
					if (mSelfUnit == null
							|| mSelfUnit.mSingleRevSocket == null) {
						Log.e(TAG, "SINGLE THREAD IS CLOSE DUE TO SOCKET ERROR");
						return;
					}
				}
				try {
					mSelfUnit.mSingleRevSocket.receive(packet);
				} catch (IOException e) {
					packet = null;
				}
				if (mService == null || !isRun) {
					break;
				}
				if (packet != null && packet.getData() != null) {
					GlobalLog.v("REV SINGLECAST FROM CLIENT: "
							+ Arrays.toString(packet.getData()));
					handleClientInfo(packet);
				} else {
					if (mService != null && mService.mContext != null) {
						if (!NetworkManager.checkNet(mService.mContext)
								&& !NetworkManager
										.isWifiAPStart(mService.mContext)) {
							break;
						}
					}
				}
			}
		}

	}

	/**
	 * Sends the host reply to one client three times, like handleClientInfo, but without starting
	 * the state thread.
	 */
	class ClientResRunnable implements Runnable {

		ExchangeUnit unit;

		public ClientResRunnable(ExchangeUnit unit) {
			this.unit = unit;
		}

		@Override
		public void run() {
			if (mService == null || unit == null || unit.getAddr() == null) {
				return;
			}

			if (unit != null && unit.getAddr() != null) {
				byte[] sendMSG = mSelfUnit.getHostResMsg(unit.mTimeStamp);
				if (sendMSG != null) {
					for (int i = 0; i < 3; i++) {
						unit.sendStateData(sendMSG);
						delay();
					}
					GlobalLog.v("EXR : send multicast succ: "
							+ unit.getClientInfo() + " " + mService.isBrisato
							+ ":" + mService.isService);
				} else {
					GlobalLog.e("EXR: send multicast failed: "
							+ unit.getClientInfo());
				}
			} else {
				Log.e(TAG, "parse client info failed, abandon it");
				return;
			}

		}

	}

	/**
	 * Resends the latest feedback of every player every 30 ms until mService is cleared, so a
	 * client that misses one UDP package gets it again shortly.
	 */
	class FeedbackDataSendThread extends Thread {
		public FeedbackDataSendThread() {
			super("exr-sendfb-thread");
		}

		@Override
		public void run() {
			while (mService != null) {
				if (mLastFeedbackData != null) {
					for (int i = 0; i < mLastFeedbackData.size(); i++) {
						FeedbackData data = mLastFeedbackData
								.valueAt(i);
						if (data != null) {
							sendFeedbackData(data);
						}
					}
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
	 * Wraps the caller's bytes as a type 5 package with the host's state port. Nothing is sent if
	 * the client was disabled after the task was queued.
	 */
	class SendCustomDataRunnable implements Runnable {
		ExchangeUnit client;
		byte[] data;

		public SendCustomDataRunnable(ExchangeUnit client, byte[] data) {
			this.client = client;
			this.data = data;
		}

		@Override
		public void run() {
			if (client != null && client.isEnable && mSelfUnit != null) {
				client.sendCustomData(ExchangePackage.getSendPackage(
						5, mSelfUnit.getStateRevPort(),
						data));
			}
		}

	}

	/**
	 * Runs on the UI thread. The listener is read again here, so one removed in the meantime gets
	 * nothing.
	 */
	class CustomDataHandleRunnable implements Runnable {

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
	 * Every two seconds sends the sync message to each enabled client. Since time starts at 0,
	 * checkClientLive runs on the first pass and then at most once every ten seconds.
	 */
	class SyncHostStateThread extends Thread {
		public SyncHostStateThread() {
			super("exr-sync-client");
		}

		@Override
		public void run() {
			long time = 0;
			while (mService != null && mSelfUnit != null && mService != null) {
				List<ExchangeUnit> list = getExchangeClientList();
				int count = 0;
				for (ExchangeUnit client : list) {
					if (client.isEnable) {
						syncClientState(client);
						count++;
					}
				}
				if (System.currentTimeMillis() - time > 10000L) {
					time = System.currentTimeMillis();
					checkClientLive();
				}
				GlobalLog.v("SYNC CLIENT: " + count);
				try {
					Thread.sleep(2000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
