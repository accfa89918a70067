/*
 * Stand-in for the vendor SDK (com.ralnoto.sdk), which can't be had: the device's answer to a setting.
 */
package com.ralnoto.sdk.setting;

public class NetwordInfo {

	private int nResult;

	public NetwordInfo(int nResult) {
		this.nResult = nResult;
	}

	public int getnResult() {
		return nResult;
	}
}
