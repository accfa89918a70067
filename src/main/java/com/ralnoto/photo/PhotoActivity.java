package com.ralnoto.photo;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.ralnoto.robot.R;

/**
 * The review screen, opened from the menu's Review button.
 */
public class PhotoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, after which Android throws on a window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photo_activity);
	}
}
