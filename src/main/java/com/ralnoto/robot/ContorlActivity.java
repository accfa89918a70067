/*
 * Hosts the robot control screen, with a menu panel that opens the map-control and photo screens
 * and a password panel that sends a new Wi-Fi password to the robot. initDeviceID reads the
 * robot's device id from the SSID of the current Wi-Fi network. It runs on every resume, and again
 * inside the worker thread if the id is still zero. Pressing OK checks the fields, fills the
 * shared deviceTest record and starts NetWorkConfigThread. That thread calls
 * DeviceNetwordSetting.setNetword off the UI thread and posts the outcome back with runOnUiThread.
 * isSetting and nSettingID let the back key cancel a running request, so its late result is
 * dropped.
 */
package com.ralnoto.robot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ralnoto.photo.PhotoActivity;
import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.defines.Defines;
import com.ralnoto.sdk.setting.DeviceNetwordSetting;
import com.ralnoto.sdk.setting.NetwordInfo;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ContorlActivity extends Activity implements OnClickListener {

	private WiFiAdnim mWiFiAdnim;
	private WifiManager mWiFiManager;
	private WifiInfo mWifiInfo;
	private WifiReceiver mwReceiver;
	
	/**
	 * Page constants. nPageIndex holds whichever of the three panels the Show*View methods last
	 * made visible, and onKeyDown reads it.
	 */
	private final int PAGE_MANU = 10;
    private final int PAGE_PWD_SETTING = 11;
    private final int PAGE_NOTICE =12;
    private int nPageIndex = PAGE_MANU;
	
	private Button btnOK = null;
	private Button btnCancel = null;
	private EditText etOldPWD = null;
	private EditText etNewPWD = null;
	private EditText etConfirm = null;
	private ProgressBar progressBarNetworkConfig = null;
	private RelativeLayout llSettingPanel = null;
	private SharedPreferences sharedPreferencesV380 = null;
	/**
	 * Template device record reused for every request. OK overwrites its IP, port, MR mode and
	 * device id before each send, and the worker thread reads it.
	 */
	DeviceInfo deviceTest = new DeviceInfo(-1, 31011103, "31011103",
			"192.168.1.1", 8800, "admin", "",
			"unkown mac addr", "31011103.device.example",
			Defines.SERVER_SAVE_TYPE_ADD);
	private Button btnNoticeOK = null;
	private Button btnNoticeCancel = null;

private List<ScanResult> locaWifiDeiviceList = new ArrayList<ScanResult>();	

private AlertDialog.Builder wifiNoticeDialog = null;

/**
 * Reads the device id from the connected network's SSID, stores it in _nDeviceID and returns it.
 * It returns 0 when no positive id was found on this call. With Wi-Fi off, no connection info, or
 * an SSID equal to "0x" in any case, _nDeviceID keeps its previous value. Example: the SSID
 * MV12345678 wrapped in quotes loses the quotes, has length 10, and parses as 12345678.
 */
private int initDeviceID()
{
	int nResult = 0;
	
	mWiFiAdnim = new WiFiAdnim(this);
	
	mWiFiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	mWifiInfo = mWiFiManager.getConnectionInfo();
	int nWifiState = mWiFiManager.getWifiState();
	if(nWifiState == WifiManager.WIFI_STATE_ENABLED)
	{
		if(mWifiInfo != null)
		{		
			String strConnSSID = mWifiInfo.getSSID();
			if(strConnSSID != null)
			{
				if(strConnSSID.length() > 0 && strConnSSID.equalsIgnoreCase("0x") == false) 
				{				
					// strip the surrounding quotes the system adds to the SSID
					if(strConnSSID.substring(0, 1).equals("\"") && strConnSSID.substring(strConnSSID.length() - 1, strConnSSID.length()).equals("\""))
					{
						strConnSSID = strConnSSID.substring(1, strConnSSID.length() - 1);
					}	
					// the robot's access point is named "MV" followed by its device id
					if(strConnSSID.startsWith("MV") && strConnSSID.length() >= 10 && strConnSSID.length() < 32)
					{
						try
						{
							// An id that does not fit in an int, or that is not a number, throws;
							// then _nDeviceID is cleared, as for any other network name.
							int nDeviceID = Integer.parseInt(strConnSSID.substring(2));
							// A parsed id of zero or below leaves _nDeviceID and the result
							// unchanged; for example "MV-0000001" parses to -1.
							if(nDeviceID > 0)
							{
								_nDeviceID = nDeviceID;
								nResult = _nDeviceID;
								
							}
						}
						catch (Exception e) {
							_nDeviceID = 0;
						}
					}
					else
					{
						// Any other network name clears the id, so a later OK sees 0 and the
						// worker tries the lookup again.
						_nDeviceID = 0;
					}
				}
			}
		}
	}
	
	return nResult;
}
/**
 * True when any reported network with type name "WIFI" is connected. False when the connectivity
 * service or its network list is absent.
 */
public boolean isWiFiActive() {

    ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean result = false;

    if (connectivity != null) {
        NetworkInfo[] infos = connectivity.getAllNetworkInfo();

        if (infos != null) {
            for (NetworkInfo ni : infos) {
                if (ni.getTypeName().equals("WIFI") && ni.isConnected()) {
                    result = true;
                    break;
                }
            }
        }
     }

    return result;
}
/**
 * Refreshes the device id each time the screen comes back to the front, so joining the robot's
 * network in system settings and returning picks up the new id.
 */
@Override
public void onResume() {

	initDeviceID();
	super.onResume();
}
/**
 * Device id shared by the UI thread and NetWorkConfigThread; 0 means no robot network has been
 * recognised.
 */
private int _nDeviceID = 0;

@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_control);
		
		
		sharedPreferencesV380 = getSharedPreferences("robot", MODE_PRIVATE);
		// SettingActivity records has_open in the "robot" preferences file.
		boolean hasBeOpen=getSharedPreferences("robot", MODE_PRIVATE).getBoolean("has_open", false);
		// The flag is only logged here and does not change the flow.
		Log.w("", "hasBeOpen="+hasBeOpen);
		
		Button setting = findViewById(R.id.Setting);
		setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShowSettingView();
			}
		});
		Button control_map = findViewById(R.id.Control_map);
		control_map.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getApplicationContext(),RobotPlayActivity.class);
				
				startActivity(intent);
			}
		});
		Button review = findViewById(R.id.Review);
		review.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			Intent intent = new Intent(getApplicationContext(),PhotoActivity.class);
			startActivity(intent);

			}
		});
		
		// Starts on the menu panel; the notice and password panels stay hidden until chosen.
		ShowManuView();
		
		btnNoticeOK = findViewById(R.id.btnNoticeOK);
		btnNoticeCancel = findViewById(R.id.btnNoticeCancel);

		btnNoticeOK.setOnClickListener(this);
		btnNoticeCancel.setOnClickListener(this);
		
		btnOK = findViewById(R.id.btn_setting_ok);
		btnCancel = findViewById(R.id.btn_setting_cancel);
		etOldPWD = findViewById(R.id.et_old_passwod);
		// The old-password field stays hidden. This screen takes the device id from the SSID,
		// while SettingActivity uses the same field for a typed id.
		etOldPWD.setVisibility(View.GONE);
		etNewPWD = findViewById(R.id.et_new_passwod);
		etConfirm = findViewById(R.id.et_confirm);	
		progressBarNetworkConfig = findViewById(R.id.progressBarNetworkConfig);
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);	
		llSettingPanel = findViewById(R.id.rlPWDSettingPanel);
	}
	
	/**
	 * On any page but the menu, back returns to the menu instead of leaving and cancels a request
	 * in flight. On the menu, default key handling runs.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if(keyCode == KeyEvent.KEYCODE_BACK && nPageIndex != PAGE_MANU)
        {           
            ShowManuView();    
            // a new setting id makes a running config thread drop its result
            if(isSetting == true)
			{
            	isSetting = false; 
            	nSettingID++;
			}
        }
        else
        {
           ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

	/**
	 * Each Show*View sets nPageIndex and makes exactly one of the three panels visible.
	 */
	public void ShowNoticeView()
	{
		  nPageIndex = PAGE_NOTICE;
		  findViewById(R.id.rlSettingNotice).setVisibility(View.VISIBLE);
		  findViewById(R.id.rlSettingPanel).setVisibility(View.GONE);
		  findViewById(R.id.rlPWDSettingPanel).setVisibility(View.GONE);
		
		
	}
	public void ShowManuView()
	{
		  nPageIndex = PAGE_MANU;
		  findViewById(R.id.rlSettingNotice).setVisibility(View.GONE);
		  findViewById(R.id.rlSettingPanel).setVisibility(View.VISIBLE);
		  findViewById(R.id.rlPWDSettingPanel).setVisibility(View.GONE);
		
		
	}	
	public void ShowSettingView()
	{
		  nPageIndex = PAGE_PWD_SETTING;
		  findViewById(R.id.rlSettingNotice).setVisibility(View.GONE);
		  findViewById(R.id.rlSettingPanel).setVisibility(View.GONE);
		  findViewById(R.id.rlPWDSettingPanel).setVisibility(View.VISIBLE);
	}	
	/**
	 * The notice buttons move to the password panel or back to the menu. OK validates the fields
	 * and sends, and Cancel returns to the menu.
	 */
	@Override
	public void onClick(View v) {
		
		if(v == btnNoticeOK)
		{
			ShowSettingView();
		}
		if(v == btnNoticeCancel)
		{
			ShowManuView();
		}
		else if (v == btnOK) {			
			String strNewPassword = etNewPWD.getText().toString().trim();
			String strConfirm = etConfirm.getText().toString().trim();

			// trim never returns null. An empty password passes this check; only lengths 1 to 7
			// are rejected before the confirmation is compared.
			if (strNewPassword != null && strNewPassword.length() > 0 && strNewPassword.length() < 8) {
				ShowAlert(getString(R.string.alert_title), getString(R.string.notice_Result_PWD_ERR_AP));
			} else if (strNewPassword.compareTo(strConfirm) != 0) {
				ShowAlert(getString(R.string.alert_title),
						getString(R.string.alert_password_confirm_err));
			} else {
				Log.w("", "_nDeviceID:="+_nDeviceID);
				// Example: _nDeviceID 12345678 gives the network name "MV12345678". An id of 0 is
				// also set on deviceTest, and that makes the worker look the id up again.
				String strWifiName = "MV" + _nDeviceID;
				deviceTest.setbIsMRMode(false);
				deviceTest.setStrIP("192.168.1.1");
				deviceTest.setnPort(8800);
				deviceTest.setnDevID(_nDeviceID);
				setNetworkConfigEx(deviceTest, 1001, strWifiName,
						strNewPassword);
			}
		} else if (v == btnCancel) {
			ShowManuView();
		}
	}

	/**
	 * nSettingID is bumped on each send and on each back-key cancel, and a worker whose snapshot
	 * no longer matches discards its result. isSetting is true only while a request is pending.
	 */
	private int nSettingID = 0;
	private boolean isSetting = false;
	
/**
 * Marks a request as pending and starts the worker. The progress bar shows and the panel is
 * disabled until the worker posts a result. A null info starts nothing.
 */
private void setNetworkConfigEx(DeviceInfo info, int nMode, String strWifiName, String strWifiPassword) {
		
		if (info != null) {
			isSetting = true;
			nSettingID++;
			progressBarNetworkConfig.setVisibility(View.VISIBLE);
			llSettingPanel.setEnabled(false);
			
			new NetWorkConfigThread(nMode, strWifiName, strWifiPassword).start();
		}
	}	
	/**
	 * Background worker that sends the network setting. The constructor used sets nOPType and
	 * decides which fields are filled, and run reads the outer activity's state directly.
	 */
	private class NetWorkConfigThread extends Thread {
		static final int OP_TYPE_GET = 10;
		static final int OP_TYPE_SET = 11;
		static final int OP_TYPE_SETEX = 12;

		int m_nMode = 1001;
		boolean m_bAPSet = false;
		String m_strAPName = null;
		String m_strAPPassword = null;
		boolean m_bWifiSet = false;
		String m_strWifiName = null;
		String m_strWifiPassword = null;

		private int nOPType = OP_TYPE_GET;

		public NetWorkConfigThread() {
			nOPType = OP_TYPE_GET;
		}

		public NetWorkConfigThread(boolean bAPModify, String strAPName, String strAPPassword, boolean bStationModify,
				String strWifiName, String strWifiPassword) {
			nOPType = OP_TYPE_SET;
			m_bAPSet = bAPModify;
			m_strAPName = strAPName;
			m_strAPPassword = strAPPassword;
			m_bWifiSet = bStationModify;
			m_strWifiName = strWifiName;
			m_strWifiPassword = strWifiPassword;
		}

		public NetWorkConfigThread(int nWifiMode, String strWifiName, String strWifiPassword) {
			nOPType = OP_TYPE_SETEX;

			m_nMode = nWifiMode;
			m_strWifiName = strWifiName;
			m_strWifiPassword = strWifiPassword;

		}

		@Override
		public void run() {
			// Snapshot of the request generation, compared after the blocking call to tell whether
			// this request was superseded.
			int nOPID = nSettingID;
				if(deviceTest.getnDevID() == 0){
				// Up to two lookups, each followed by a 300 ms pause; the loop ends early once a
				// positive id is read.
				for(int index = 0; index < 2; index++ )
				{
							int nResult = initDeviceID();
							try {
								sleep(300);
							} catch (InterruptedException e) {
							}
							if(nResult > 0)
							{
								break;
							}
						}
						}
					// Still no id, so failure is reported on the UI thread, since views may only
					// be touched there.
					if (_nDeviceID <= 0) {
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
						progressBarNetworkConfig.setVisibility(View.GONE);
						llSettingPanel.setEnabled(true);

						ShowAlert("", "Setting fail");
							}
						});
						isSetting = false;
					} else {						
						deviceTest.setnDevID(_nDeviceID);
						// Blocking call on this worker thread, sent to the address and port set on
						// deviceTest.
						NetwordInfo deviceParam = DeviceNetwordSetting.setNetword(deviceTest, 1001, m_strWifiName,
								m_strWifiPassword);
						// ignore the result if the setting was cancelled or restarted meanwhile
						if (isSetting == false) {
							return;
						}
						if (nSettingID != nOPID) {
							return;
						}
						isSetting = false;

							// A result code of 256 is the only value treated as success; no answer
							// (null) is a failure.
							if (deviceParam != null && deviceParam.getnResult() == 256) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
								progressBarNetworkConfig.setVisibility(View.GONE);
								llSettingPanel.setEnabled(true);
								ShowAlert("", "Setting ok");
								ShowManuView();
									}
								});

							} else {
								runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										progressBarNetworkConfig.setVisibility(View.GONE);
										llSettingPanel.setEnabled(true);

										ShowAlert("", "Setting fail");
									}
								});
								
							}
					}
		}
	}	
	
	/**
	 * Shows msg as a short toast centred on the screen.
	 */
	public void ShowAlert(String title, String msg)
	{
		Toast toast = Toast.makeText(getApplicationContext(), msg,
				Toast.LENGTH_SHORT);			
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();

	}
	/**
	 * Modal dialog whose OK button sets RESULT_OK as this activity's result.
	 */
	public void ShowAlertWindow(String title, String msg)
	{
	new AlertDialog.Builder(this)
	.setTitle(title)
	.setMessage(msg)
	.setIcon(R.drawable.device_bg)
	.setPositiveButton(getString(R.string.alert_btn_OK),
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {
					
					setResult(RESULT_OK);

				}
			}).show();

	}

	/**
	 * Reads the device id again when the Wi-Fi state changes.
	 */
	private class WifiReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initDeviceID();
		}
	}

}
