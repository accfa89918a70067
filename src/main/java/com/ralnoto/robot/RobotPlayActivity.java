package com.ralnoto.robot;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * The control map screen, opened from the menu's Control map button.
 */
public class RobotPlayActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, after which Android throws on a window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.playview);
	}
}
