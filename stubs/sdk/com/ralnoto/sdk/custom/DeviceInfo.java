/*
 * Stand-in for the vendor SDK (com.ralnoto.sdk), which can't be had: a device's address and login,
 * with only the members that the app and DeviceNetwordSetting use.
 */
package com.ralnoto.sdk.custom;

public class DeviceInfo {

	private int nID;
	private int nDevID;
	private String strName;
	private String strIP;
	private int nPort;
	private String strUsername;
	private String strPassword;
	private String strMacAddress;
	private String strDomain;
	private int nSaveType;
	private boolean bIsMRMode;

	public DeviceInfo(int nID, int nDevID, String strName, String strIP, int nPort, String strUsername,
			String strPassword, String strMacAddress, String strDomain, int nSaveType) {
		this.nID = nID;
		this.nDevID = nDevID;
		this.strName = strName;
		this.strIP = strIP;
		this.nPort = nPort;
		this.strUsername = strUsername;
		this.strPassword = strPassword;
		this.strMacAddress = strMacAddress;
		this.strDomain = strDomain;
		this.nSaveType = nSaveType;
	}

	public void setbIsMRMode(boolean bIsMRMode) {
		this.bIsMRMode = bIsMRMode;
	}

	public String getStrIP() {
		return strIP;
	}

	public void setStrIP(String strIP) {
		this.strIP = strIP;
	}

	public int getnPort() {
		return nPort;
	}

	public void setnPort(int nPort) {
		this.nPort = nPort;
	}

	public int getnDevID() {
		return nDevID;
	}

	public void setnDevID(int nDevID) {
		this.nDevID = nDevID;
	}

	public String getStrUsername() {
		return strUsername;
	}

	public String getStrPassword() {
		return strPassword;
	}
}
