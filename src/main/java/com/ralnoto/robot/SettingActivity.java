/*
 * Lets the user type a robot's device id and a new Wi-Fi password, then sends them to the robot
 * from a background thread. It reads the id from the field that ContorlActivity hides. OK checks
 * the fields, fills deviceTest and starts NetWorkConfigThread, which calls
 * DeviceNetwordSetting.setNetword and posts a toast with the outcome back to the UI thread. Back
 * and Cancel both start ContorlActivity and finish this screen, and onDestroy records has_open in
 * the "robot" preferences.
 */
package com.ralnoto.robot;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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

import com.ralnoto.sdk.custom.DeviceInfo;
import com.ralnoto.sdk.defines.Defines;
import com.ralnoto.sdk.setting.DeviceNetwordSetting;
import com.ralnoto.sdk.setting.NetwordInfo;

/**
 * wifi设置界面
 * 
 */
@SuppressLint("InflateParams")
public class SettingActivity extends Activity implements OnClickListener {

	private Button btnOK = null;
	private Button btnCancel = null;
	private EditText etDeviceID = null;
	private EditText etNewPWD = null;
	private EditText etConfirm = null;
	private ProgressBar progressBarNetworkConfig = null;
	private RelativeLayout llSettingPanel = null;
	private SharedPreferences sharedPreferencesV380 = null;
	/**
	 * Template device record. OK overwrites its IP, port, MR mode and id before each send.
	 */
	DeviceInfo deviceTest = new DeviceInfo(-1, 31011103, "31011103",
			"192.168.1.1", 8800, "admin", "",
			"unkown mac addr", "31011103.device.example",
			Defines.SERVER_SAVE_TYPE_ADD);
	
	/**
	 * Back always opens ContorlActivity with an empty bundle and finishes this screen. The method
	 * returns false for every key and never passes keys to the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {           
           
           Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ContorlActivity.class);               
            Bundle bundle = new Bundle();
                        
            intent.putExtras(bundle);
            startActivity(intent);                     
            finish();
        }
        return false;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// the control layout's visible panel is the password form; its first field holds the device id
		setContentView(R.layout.activity_control);
		
		sharedPreferencesV380 = getSharedPreferences("robot", MODE_PRIVATE);
		
		btnOK = findViewById(R.id.btn_setting_ok);
		btnCancel = findViewById(R.id.btn_setting_cancel);
		etDeviceID = findViewById(R.id.et_old_passwod);
		etNewPWD = findViewById(R.id.et_new_passwod);
		etConfirm = findViewById(R.id.et_confirm);	
		progressBarNetworkConfig = findViewById(R.id.progressBarNetworkConfig);
		llSettingPanel = findViewById(R.id.rlPWDSettingPanel);
		
		btnOK.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// commit writes synchronously, so the flag is stored before the activity is gone.
		sharedPreferencesV380.edit().putBoolean("has_open", true).commit();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == btnOK) {

			String strDeviceID = etDeviceID.getText().toString().trim();
			String strNewPassword = etNewPWD.getText().toString().trim();
			String strConfirm = etConfirm.getText().toString().trim();
			
			// Checks run in order: empty id, then a password of 1 to 7 characters, then a mismatch
			// with the confirmation. An empty password is allowed.
			if (strDeviceID != null && strDeviceID.length() == 0) {
				ShowAlert(getString(R.string.alert_title),"device id is null");
			} else if (strNewPassword != null && strNewPassword.length() > 0 && strNewPassword.length() < 8) {
				ShowAlert(getString(R.string.alert_title), getString(R.string.notice_Result_PWD_ERR_AP));
			} else if (strNewPassword.compareTo(strConfirm) != 0) {
				ShowAlert(getString(R.string.alert_title),
						getString(R.string.alert_password_confirm_err));
			} else {
				int nDevID;
				try{
					// an id that is not a number fails here, before any setting is sent
					nDevID=Integer.parseInt(strDeviceID);
				}catch(Exception e){
					ShowAlert("", "Setting fail");
					return;
				}
				// Example: the typed id "12345678" gives the network name "MV12345678".
				String strWifiName = "MV" + nDevID;
				deviceTest.setbIsMRMode(false);
				deviceTest.setStrIP("192.168.1.1");
				deviceTest.setnPort(8800);
				deviceTest.setnDevID(nDevID);
				setNetworkConfigEx(deviceTest, 1001, strWifiName,
						strNewPassword);
			}
		} else if (v == btnCancel) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), ContorlActivity.class);               
            Bundle bundle = new Bundle();
                        
            intent.putExtras(bundle);
            startActivity(intent);                     
            finish();
		}
	}
	
	/**
	 * There is no pending flag or generation counter here, so every worker started posts its own
	 * result.
	 */
	private void setNetworkConfigEx(DeviceInfo info, int nMode, String strWifiName, String strWifiPassword) {
		if (info != null) {
			progressBarNetworkConfig.setVisibility(View.VISIBLE);
			llSettingPanel.setEnabled(false);
			new NetWorkConfigThread(nMode, strWifiName, strWifiPassword).start();
		}
	}
	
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

					// Blocking call made on this worker, not the UI thread; result code 256 is the
					// only success.
					NetwordInfo deviceParam = DeviceNetwordSetting.setNetword(deviceTest, 1001, m_strWifiName,
							m_strWifiPassword);
						// no answer (null) is a failure
						if (deviceParam != null && deviceParam.getnResult() == 256) {
							// On success the form stays open; only the progress bar and the panel
							// are reset.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									progressBarNetworkConfig.setVisibility(View.GONE);
									llSettingPanel.setEnabled(true);
									ShowAlert("", "Setting succeed");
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
}
