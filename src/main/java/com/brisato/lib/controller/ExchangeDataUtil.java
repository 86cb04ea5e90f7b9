/*
 * Gathers the static UDP plumbing shared by the exchange classes: fixed port numbers and message
 * flag strings, plus helpers that turn a received packet into UTF-8 text and send a byte array to
 * a multicast group or a single host. Each send opens a fresh socket, sends one datagram and
 * closes it in finally. It reports success as a boolean instead of throwing. A null payload
 * returns false without touching the network.
 */
package com.brisato.lib.controller;

import android.app.Service;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;

class ExchangeDataUtil {

	public static final int BROADCAST_REV_PORT = 32536;
	public static final int BROADCAST_SINGLE_PORT = 32030;
	public static final int BROADCAST_SINGLE_SHARE_PORT = 32035;
	public static final int INPUT_REV_PORT = 33738;

	public static final int HOST_CUSTOM_REV_PORT = 33839;
	public static final int CLIENT_CUSTOM_REV_PORT = 32839;
	
	public static final int HOST_STATE_REV_PORT = 33637;
	public static final int CLIENT_STATE_REV_PORT = 32637;
	
	public static final int FEEDBACK_REV_PORT = 32738;
	public static final String FLAG_BROADCAST = "nbr_broadcast";

	public static final String FLAG_REQ_CLIENT = "nbr_reqclient";
	public static final String FLAG_HOST_RES = "nbr_host";
	public static final String FLAG_CLIENT_CONN = "nbr_connect";
	public static final String FLAG_HOST_SYNC = "nbr_sync";
	public static final String FLAG_CLOSE = "nbr_close";
	

	public static final String CHARSET = "UTF-8";
	public static final String TARGET_IP = "233.0.0.2";
	
	/**
	 * 读取data数据
	 * 
	 * @param packet
	 * @return
	 */
	public static String getMsgString(DatagramPacket packet) {

		String msg = null;
		if (packet != null && packet.getData() != null) {
			// Copying only getLength bytes from getOffset decodes just the received payload, not
			// the whole backing buffer, which may be larger. A null packet or null data returns
			// null.
			byte[] res = new byte[packet.getLength()];
			System.arraycopy(packet.getData(), packet.getOffset(), res, 0,
					packet.getLength());
			try {
				// UTF-8 is a standard charset on every Java platform, so the catch is not expected
				// to run; if it did, msg would stay null.
				msg = new String(res, CHARSET);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}
	

	/**
	 * 多播发送这个数据
	 * 
	 * @param targetIP 
	 *                 多播的地址
	 * @param tarPort
	 *                 端口号
	 * @param data
	 *                 需要发送的数据
	 */
	public static boolean sendMulticastData(String targetIP, int tarPort,
			byte[] data) {
		boolean res = false;
		MulticastSocket socket = null;

		if (data != null) {
			try {
				// A name that cannot be resolved throws here; the catch turns that into a false
				// result.
				InetAddress ipAddr = InetAddress.getByName(targetIP);
				// 判断是否是多播地址
				if (ipAddr.isMulticastAddress()) {
					// This socket binds tarPort locally as well as sending to it. If that local
					// port is already taken the constructor throws, and the method returns false.
					socket = new MulticastSocket(tarPort);
					DatagramPacket dp = new DatagramPacket(data, data.length,
							ipAddr, tarPort);
					// 发送数据
					socket.send(dp);
					// res becomes true only once send returns without an exception.
					res = true;
				} else {
					// A non-multicast address logs an error and returns false without opening any
					// socket.
					GlobalLog.e("not a multicast address");
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
				}
				socket = null;
			}

		}
		return res;
	}

	/**
	 * 单播发送这个数据
	 * 
	 * @param targetIP
	 *            目标地址
	 * @param tarPort
	 *            端口号
	 * @param data
	 *            需要发送的数据
	 */
	public static boolean sendSingleData(String targetIP, int tarPort,
			byte[] data) {
		boolean res = false;

		DatagramSocket socket = null;

		if (data != null) {
			try {
				InetAddress ipAddr = InetAddress.getByName(targetIP);

				// The no-argument DatagramSocket binds an ephemeral local port, so unlike the
				// multicast path it cannot collide with the target port.
				socket = new DatagramSocket();
				DatagramPacket dp = new DatagramPacket(data, data.length,
						ipAddr, tarPort);
				// 发送数据
				socket.send(dp);
				res = true;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (socket != null) {
					socket.close();
				}
				socket = null;
			}

		}
		return res;
	}
	

	/**
	 * 是否被nibiru官方驱动控制
	 * 
	 * @return
	 */
	public static boolean isBrisatoDriver(ControllerServiceImpl service) {
		// True only when running in an Android Service context with isBrisato set.
		return service != null && service.mContext instanceof Service && service.isBrisato;
	}

	/**
	 * Formats len bytes starting at offset as two-digit lowercase hex, each followed by a space;
	 * for example {0x05, (byte)0xAB} gives "05 ab ". offset+len must stay within buffer or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public static  String getHexString(byte[] buffer,int offset,int len){
		StringBuilder buf = new StringBuilder();
		for(int i = offset;i < offset+len;i++) {
			// Masking with 0xFF maps a negative byte such as -85 to 171 (ab). Values under 16 get
			// a leading "0" because toHexString would print only one digit.
			if( ((int) buffer[i] & 0xFF ) < 0x10 ){
				buf.append("0");
			}
			buf.append(Integer.toHexString((int) buffer[i] & 0xFF )).append(" ");
		}
		return buf.toString();
	}
	
}
