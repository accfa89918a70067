package com.ralnoto.robot;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Holds the phone's WifiManager for the activity that creates it.
 */
public class WiFiAdnim {

	private WifiManager mWifiManager;

	public WiFiAdnim(Context context) {
		// Null where the device offers no Wi-Fi service; looked up once per instance.
		mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	}
}
