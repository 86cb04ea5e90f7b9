/*
 * Describes one endpoint in a UDP exchange between apps on a local network. It holds the
 * endpoint's identity (address, app id and name, model, platform, driver flag), its peer ports,
 * and its own sockets for receiving and sending. Units are built locally, copied, or parsed from
 * '#'-separated text packets whose field order matches what getUnitInfoDesc writes. bindSocket
 * must succeed before any get*Msg call, or those calls return null. The send methods reuse cached
 * sockets that updateSendSocket and closeSendSocket discard.
 */
package com.brisato.lib.controller;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import com.brisato.lib.utils.NetworkManager;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class ExchangeUnit {
	public static final String CHARSET = "UTF-8";

	private static final String TAG = "ExchangeUnit";

	private String addr;

	private String appName;
	private String model;
	private String platform;
	private String appId;
	private String runningApp;

	/**
	 * Set from field 3 of a parsed packet, or refreshed by getMulticastMsg.
	 */
	long mTimeStamp = 0;

	long lastRevDataTime = 0;

	long lastCheckPlayerTime = 0;


	private boolean isDriver = false;
	
	/**
	 * Bound by bindSocket to a fixed port, with one fallback port. The 3000 ms timeout makes
	 * blocking receives on it return regularly instead of hanging.
	 */
	DatagramSocket mSingleRevSocket;

	/**
	 * getCurrentPlayer reads this map. SparseArray keeps its keys sorted, so keyAt(0) is the
	 * smallest key.
	 */
	SparseArray<ExchangeClientState> mClientState = new SparseArray<ExchangeClientState>();

	boolean isEnable = true;

	/**
	 * First '#' field of a parsed packet, which isFromMsg compares against. It stays empty for
	 * units not built from a packet.
	 */
	String headFlag = "";

	ExClientState state = ExClientState.DISCONN;

	public enum ExClientState {
		DISCONN, CONNECT,
	}

	/**
	 * The peer's announced ports, used as destinations by the send methods. These differ from the
	 * local receive ports, which come from the bound sockets and are written into outgoing
	 * messages.
	 */
	private int mInputFeedbackPort = 0;
	private int mStatePort = 0;
	private int mCustomPort = 0;

	/**
	 * Send sockets are created lazily by the send*Data methods, while the receive sockets below
	 * are managed by bindSocket and closeBindSocket.
	 */
	DatagramSocket mStateSendSocket;
	DatagramSocket mStateSocket;

	DatagramSocket mInputFeedbackSendSocket;
	DatagramSocket mInputFeedbackSocket;

	DatagramSocket mCustomRevSocket;
	DatagramSocket mCustomSendSocket;

	boolean fromUpdate = false;

	long lastCustomTime = 0;
	long lastFeedbackTime = 0;

	/**
	 * Copies identity, timing, state and peer ports, but no sockets, headFlag, mTimeStamp or
	 * mClientState. The copy must bind or send with fresh sockets of its own.
	 */
	public ExchangeUnit(ExchangeUnit mTargetClient) {
		addr = mTargetClient.addr;
		appName = mTargetClient.appName;
		model = mTargetClient.model;
		appId = mTargetClient.appId;
		isDriver = mTargetClient.isDriver;

		lastCheckPlayerTime = mTargetClient.lastCheckPlayerTime;
		lastRevDataTime = mTargetClient.lastRevDataTime;
		platform = mTargetClient.platform;
		state = mTargetClient.state;
		runningApp = mTargetClient.runningApp;
		fromUpdate = mTargetClient.fromUpdate;
		mCustomPort = mTargetClient.mCustomPort;
		mInputFeedbackPort = mTargetClient.mInputFeedbackPort;
		mStatePort = mTargetClient.mStatePort;
	}

	/**
	 * A peer known only by IP and state port. appId stays null, so equals and hashCode fall back
	 * on address alone.
	 */
	public ExchangeUnit(String ip, int port, String appName, String model) {
		addr = ip;
		mStatePort = port;
		this.appName = appName;
		this.model = model;
	}

	/**
	 * Local unit: the address comes from the local host IP, and the platform from the OS check.
	 */
	public ExchangeUnit(String appId, String appName, boolean isUnityPlayer) {
		this.appId = appId;
		this.appName = appName;
		this.isDriver = isUnityPlayer;
		addr = NetworkManager.getLocalHostIp();
		platform=BrisatoCheckUtil.isBrisatoOS() ? "all-in-one":"android";
	}

	/**
	 * On a null packet, a null message, or fewer than 10 fields, every field keeps its default
	 * (addr null, ports 0). Example: "nbr_connect#App#M#1000#android#1#id#32637#32738#32839#"
	 * splits into 10 fields, because split drops the trailing empty one. It yields state port
	 * 32637, feedback port 32738 and custom port 32839.
	 */
	public ExchangeUnit(DatagramPacket packet) {
		if (packet == null || packet.getData() == null) {
			return;
		}

		String msg = ExchangeDataUtil.getMsgString(packet);

		if (msg == null) {
			return;
		}

		// Set before the field check, so a sync message marks the unit even if parsing later
		// fails.
		if (msg.startsWith("nbr_sync")) {
			fromUpdate = true;
		}

		String[] strs = msg.split("#");

		// A parse failure partway through keeps the fields already assigned and leaves the rest at
		// their defaults.
		try {
			if (strs.length >= 10) {
				// The address comes from the packet's sender, not from the message text.
				this.addr = packet.getAddress().getHostAddress();
				headFlag = strs[0].trim();
				appName = strs[1].trim();
				model = strs[2].trim();
				mTimeStamp = Long.parseLong(strs[3].trim());
				platform = strs[4].trim();
				// Fields 5 to 9 are not trimmed before parseInt, so surrounding whitespace throws
				// and aborts the rest of the parse.
				isDriver = Integer.parseInt(strs[5]) == 1;
				appId = strs[6];
				mStatePort = Integer.parseInt(strs[7]);
				mInputFeedbackPort = Integer.parseInt(strs[8]);
				mCustomPort = Integer.parseInt(strs[9]);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
	}

	public boolean isDriver() {
		return isDriver;
	}

	public void setDriver(boolean isDriver) {
		this.isDriver = isDriver;
	}

	/**
	 * Produces e.g. "*App - Model" for a driver and "App - Model" otherwise.
	 */
	public String getClientInfo() {
		return new StringBuilder(isDriver ? "*" : "").append(appName)
				.append(" - ").append(model).toString();
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getAppName() {
		return appName;
	}

	public String getRunningApp() {
		return runningApp;
	}

	public void setRunningApp(String runningApp) {
		this.runningApp = runningApp;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Refreshes only the descriptive fields. Address, ports and state are untouched; ports change
	 * through updateSendSocket.
	 */
	public void update(ExchangeUnit client) {
		appName = client.appName;
		appId = client.appId;
		model = client.model;
		platform = client.platform;
		isDriver = client.isDriver;
	}

	/**
	 * equals and hashCode both key on addr and appId. isEqualsClient and getId instead key on addr
	 * plus state port, so the two notions of sameness can disagree.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((addr == null) ? 0 : addr.hashCode());
		result = prime * result + ((appId == null) ? 0 : appId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ExchangeUnit other = (ExchangeUnit) obj;
		if (addr == null) {
			if (other.addr != null)
				return false;
		} else if (!addr.equals(other.addr))
			return false;
		if (appId == null) {
			if (other.appId != null)
				return false;
		} else if (!appId.equals(other.appId))
			return false;
		return true;
	}

	public ExClientState getState() {
		return state;
	}

	public void setState(ExClientState state) {
		this.state = state;
	}

	public int getStatePort() {
		return mStatePort;
	}

	/**
	 * The receive-port getters report 0 while the matching socket is null.
	 */
	public int getStateRevPort() {
		return mStateSocket != null ? mStateSocket.getLocalPort() : 0;
	}

	public int getInputFeedbackRevPort() {
		return mInputFeedbackSocket != null ? mInputFeedbackSocket.getLocalPort() : 0;
	}

	public int getCustomRevPort() {
		return mCustomRevSocket != null ? mCustomRevSocket.getLocalPort() : 0;
	}

	public int getSingleBroadcastPort() {
		return mSingleRevSocket != null ? mSingleRevSocket.getLocalPort() : 0;
	}

	/**
	 * Reuses any receive socket that is still open and bound, and binds only the missing ones.
	 * Each of the three channel sockets scans 100 consecutive ports from a base chosen by isFirst.
	 * For example, with isFirst true and 33637 busy, 33638 is tried next. Returns false as soon as
	 * one range is exhausted; sockets bound earlier stay open.
	 */
	public boolean bindSocket(boolean isFirst) {
		boolean res = false;

		if (mSingleRevSocket == null || mSingleRevSocket.isClosed()) {
			boolean success = false;

			try {
				mSingleRevSocket = new DatagramSocket(null);
				// In the first attempt the timeout is set before bind; in the fallback it is set
				// after bind.
				mSingleRevSocket.setSoTimeout(3000);

				mSingleRevSocket.bind(new InetSocketAddress(32030));
				success = true;
			} catch (SocketException e) {
			}

			// If the fallback also fails, the error is only printed and does not make bindSocket
			// return false.
			if (!success) {
				try {
					mSingleRevSocket = new DatagramSocket(null);
					mSingleRevSocket.setReuseAddress(true);
					mSingleRevSocket.bind(new InetSocketAddress(32035));
					mSingleRevSocket.setSoTimeout(3000);
				} catch (SocketException e) {
					e.printStackTrace();
				}
			}
			Log.v("ExchangeUnit", "SINGLE BROADCAST PORT: " + getSingleBroadcastPort());
		}

		if (mStateSocket == null || !mStateSocket.isBound()
				|| mStateSocket.isClosed()) {
			int i = 0, startP = isFirst ? 33637 : 32637;
			// break leaves i below 100 on success; only a full scan without a successful bind ends
			// with i equal to 100.
			for (i = 0; i < 100; i++) {
				try {
					mStateSocket = new DatagramSocket(null);
					mStateSocket.bind(new InetSocketAddress(startP + i));
					break;
				} catch (SocketException e) {
				}
			}

			// Returning here leaves the later sockets unbound, so getUnitInfoDesc keeps returning
			// null.
			if (i >= 100) {
				return res;
			}
		}

		if (mInputFeedbackSocket == null || !mInputFeedbackSocket.isBound()
				|| mInputFeedbackSocket.isClosed()) {
			int i = 0, startP = isFirst ? 33738 : 32738;
			for (i = 0; i < 100; i++) {
				try {
					mInputFeedbackSocket = new DatagramSocket(null);
					mInputFeedbackSocket.bind(new InetSocketAddress(startP + i));
					break;
				} catch (SocketException e) {
				}
			}

			if (i >= 100) {
				return res;
			}
		}

		if (mCustomRevSocket == null || !mCustomRevSocket.isBound()
				|| mCustomRevSocket.isClosed()) {
			int i = 0, startP = isFirst ? 33839 : 32839;
			for (i = 0; i < 100; i++) {
				try {
					mCustomRevSocket = new DatagramSocket(null);
					mCustomRevSocket.bind(new InetSocketAddress(startP + i));
					break;
				} catch (SocketException e) {
				}
			}

			if (i >= 100) {
				return res;
			}
		}

		res = true;
		return res;
	}

	/**
	 * Setting each field to null makes the next bindSocket create and bind fresh sockets.
	 */
	public void closeBindSocket() {

		if (mSingleRevSocket != null) {
			mSingleRevSocket.close();
			mSingleRevSocket = null;
		}


		if (mStateSocket != null) {
			mStateSocket.close();
			mStateSocket = null;
		}

		if (mInputFeedbackSocket != null) {
			mInputFeedbackSocket.close();
			mInputFeedbackSocket = null;
		}

		if (mCustomRevSocket != null) {
			mCustomRevSocket.close();
			mCustomRevSocket = null;
		}

	}

	/**
	 * Resolves addr on every call and sends from a cached socket on an ephemeral local port to the
	 * peer's state port. Returns false for null data or address, or for any resolution or send
	 * exception.
	 */
	public boolean sendStateData(byte[] data) {
		boolean res = false;
		if (data != null && addr != null) {
			DatagramSocket socket = mStateSendSocket;
			InetAddress inetAddress;
			try {
				inetAddress = InetAddress.getByName(addr);

				if (socket == null) {
					socket = new DatagramSocket();
					mStateSendSocket = socket;
				}
				DatagramPacket packet = new DatagramPacket(data, data.length,
						inetAddress, mStatePort);
				socket.send(packet);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Adopts the host's peer ports. For each port that changed, the cached sender is detached from
	 * its field first and then closed, so the next send call creates a new one.
	 */
	public void updateSendSocket(ExchangeUnit host) {
		if (host.mCustomPort != mCustomPort) {
			DatagramSocket socket = mCustomSendSocket;
			mCustomPort = host.mCustomPort;
			mCustomSendSocket = null;
			if (socket != null) {
				socket.close();
			}
		}

		if (host.mInputFeedbackPort != mInputFeedbackPort) {
			DatagramSocket socket = mInputFeedbackSendSocket;
			mInputFeedbackPort = host.mInputFeedbackPort;
			mInputFeedbackSendSocket = null;
			if (socket != null) {
				socket.close();
			}
		}

		if (host.mStatePort != mStatePort) {
			DatagramSocket socket = mStateSendSocket;
			mStatePort = host.mStatePort;
			mStateSendSocket = null;
			if (socket != null) {
				socket.close();
			}
		}

	}

	public void closeSendSocket() {
		if (mStateSendSocket != null) {
			mStateSendSocket.close();
			mStateSendSocket = null;
		}

		if (mInputFeedbackSendSocket != null) {
			mInputFeedbackSendSocket.close();
			mInputFeedbackSendSocket = null;
		}

		if (mCustomSendSocket != null) {
			mCustomSendSocket.close();
			mCustomSendSocket = null;
		}
	}

	/**
	 * Same flow as sendStateData, aimed at the input-feedback port with its own cached socket.
	 */
	public boolean sendInputFeedbackData(byte[] data) {
		boolean res = false;
		if (data != null && addr != null) {
			DatagramSocket socket = mInputFeedbackSendSocket;
			InetAddress inetAddress;
			try {
				inetAddress = InetAddress.getByName(addr);

				if (socket == null) {
					socket = new DatagramSocket();
					mInputFeedbackSendSocket = socket;
				}

				DatagramPacket packet = new DatagramPacket(data, data.length,
						inetAddress, mInputFeedbackPort);
				socket.send(packet);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Same flow as sendStateData, aimed at the custom port with its own cached socket.
	 */
	public boolean sendCustomData(byte[] data) {
		boolean res = false;
		if (data != null && addr != null) {
			DatagramSocket socket = mCustomSendSocket;
			InetAddress inetAddress;
			try {
				inetAddress = InetAddress.getByName(addr);

				if (socket == null) {
					socket = new DatagramSocket();
					mCustomSendSocket = socket;
				}
				DatagramPacket packet = new DatagramPacket(data, data.length,
						inetAddress, mCustomPort);
				socket.send(packet);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * Matches the header of the packet this unit was parsed from, e.g. "nbr_sync".
	 */
	public boolean isFromMsg(String msg) {
		return TextUtils.equals(headFlag, msg);
	}

	/**
	 * The only builder that also stores its timestamp on this unit.
	 */
	public byte[] getMulticastMsg() {
		mTimeStamp = System.currentTimeMillis();
		return getUnitInfoDesc("nbr_broadcast", mTimeStamp);
	}

	/**
	 * Echoes the caller-supplied time instead of the current time.
	 */
	public byte[] getHostResMsg(long timen) {
		return getUnitInfoDesc("nbr_host", timen);
	}

	public byte[] getConnReqMsg() {
		return getUnitInfoDesc("nbr_connect", System.currentTimeMillis());
	}

	public byte[] getSyncMsg() {
		return getUnitInfoDesc("nbr_sync", System.currentTimeMillis());
	}

	public byte[] getCloseMsg() {
		return getUnitInfoDesc("nbr_close", System.currentTimeMillis());
	}
	
	public byte[] getClientInfoReq() {
		return getUnitInfoDesc("nbr_reqclient", System.currentTimeMillis());
	}

	/**
	 * Writes
	 * type#appName#Build.MODEL#time#platform#1-or-0#appId#statePort#feedbackPort#customPort#, in
	 * the same order the packet constructor reads. The ports are this unit's local receive ports.
	 * Returns null unless all three channel sockets exist.
	 */
	private byte[] getUnitInfoDesc(String type, long mTime) {
		if (mStateSocket == null || mInputFeedbackSocket == null
				|| mCustomRevSocket == null)
			return null;

		byte[] msg = null;

		// Shadows the field: the message always carries the local device's platform and
		// Build.MODEL, not this unit's stored values.
		String platform = BrisatoCheckUtil.isBrisatoOS() ? "all-in-one"
				: "android";

		String str = new StringBuilder(type).append("#").append(appName)
				.append("#").append(Build.MODEL).append("#").append(mTime)
				.append("#").append(platform).append("#")
				.append(isDriver ? "1" : "0").append("#").append(appId)
				.append("#").append(mStateSocket.getLocalPort()).append("#")
				.append(mInputFeedbackSocket.getLocalPort()).append("#")
				.append(mCustomRevSocket.getLocalPort()).append("#").toString();
				
		try {
			msg = str.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return msg;
	}

	public boolean isBrisato() {
		return TextUtils.equals(appId, "com.brisato") || TextUtils.equals(appId, "com.brisato.play");
	}

	/**
	 * Has the same "addr:port" form as getUnitId, so getId() equals getUnitId(getAddr(),
	 * getStatePort()).
	 */
	public String getId() {
		return new StringBuilder().append(getAddr()).append(":").append(mStatePort).toString();
	}

	public static String getUnitId(String addr, int port) {
		return new StringBuilder().append(addr).append(":").append(port).toString();
	}

	public boolean isEqualsClient(String addr, int port) {
		return TextUtils.equals(addr, this.addr) && mStatePort == port;
	}

	public boolean isEqualsClient(ExchangeUnit client) {
		return isEqualsClient(client.addr, client.mStatePort);
	}

	/**
	 * Returns the smallest state key, or -1 when there is none.
	 */
	public int getCurrentPlayer() {
		return mClientState != null && mClientState.size() > 0 ? mClientState.keyAt(0) : -1;
	}

	@Override
	public String toString() {
		return "ExchangeUnit [addr=" + addr + ", appName=" + appName + ", model="
				+ model + ", platform=" + platform + ", appId=" + appId
				+ ", runningApp=" + runningApp + ", mTimeStamp=" + mTimeStamp
				+ ", lastRevDataTime=" + lastRevDataTime 
				+ ", lastCheckPlayerTime=" + lastCheckPlayerTime
				+ ", isDriver=" + isDriver + ", mClientState="+ mClientState
				+ ", isEnable=" + isEnable + ", state=" + state
				+ ", mInputFeedbackPort=" + mInputFeedbackPort + ", mStatePort="
				+ mStatePort + ", mCustomPort=" + mCustomPort + ", fromUpdate="
				+ fromUpdate + ", lastCustomTime=" + lastCustomTime
				+ ", lastFeedbackTime=" + lastFeedbackTime + "]";
	}


}
