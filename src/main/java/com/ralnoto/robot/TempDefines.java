/*
 * Application subclass holding one static, app-wide list of record file entries.
 */
package com.ralnoto.robot;

import android.app.Application;

import com.ralnoto.sdk.custom.RecordFileInfo;

import java.util.ArrayList;
import java.util.List;

public class TempDefines extends Application {
	public static List<RecordFileInfo> listMapPlayerBackFile = new ArrayList<RecordFileInfo>();

}
