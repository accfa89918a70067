/*
 * Stand-in for the vendor SDK (com.ralnoto.sdk), which can't be had: sends a Wi-Fi setting to the
 * device over TCP and returns the device's answer. The system property "device.host", when set,
 * takes the place of the device's IP, so that a run reaches the robot stand-in on this machine.
 */
package com.ralnoto.sdk.setting;

import com.ralnoto.sdk.custom.DeviceInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DeviceNetwordSetting {

	private static final int TIMEOUT_MS = 5000;

	/**
	 * Sends the device id, the login, the mode and the Wi-Fi name and password; returns the
	 * device's result code (256 when done), or null when the device does not answer.
	 */
	public static NetwordInfo setNetword(DeviceInfo info, int nMode, String strWifiName, String strWifiPassword) {
		String strHost = System.getProperty("device.host", info.getStrIP());
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(strHost, info.getnPort()), TIMEOUT_MS);
			socket.setSoTimeout(TIMEOUT_MS);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			out.writeInt(info.getnDevID());
			out.writeUTF(info.getStrUsername());
			out.writeUTF(info.getStrPassword());
			out.writeInt(nMode);
			out.writeUTF(strWifiName);
			out.writeUTF(strWifiPassword);
			out.flush();
			return new NetwordInfo(new DataInputStream(socket.getInputStream()).readInt());
		} catch (IOException e) {
			return null;
		}
	}
}
