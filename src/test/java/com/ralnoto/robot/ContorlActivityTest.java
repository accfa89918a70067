package com.ralnoto.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnoto.photo.PhotoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContorlActivityTest {

	private Intent launch;
	private ContorlActivity activity;

	@Before
	public void startFromTheLauncher() {
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		activity = (ContorlActivity) Robolectric.buildActivity(ContorlActivity.class, launch).setup().get();
	}

	static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private void assertPanel(int shown) {
		for (int panel : new int[] {R.id.rlSettingPanel, R.id.rlPWDSettingPanel, R.id.rlSettingNotice}) {
			assertEquals(panel == shown, activity.findViewById(panel).getVisibility() == View.VISIBLE);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button and opens the screen that it starts. */
	private Activity open(int button, Class<? extends Activity> screen) {
		activity.findViewById(button).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	/** The text of the screen's own layout, which shows its name. */
	private static String screenName(Activity screen) {
		return ((TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
	}

	@Test
	public void theLauncherActivityShowsTheMenu() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TempDefines);
		assertEquals(ContorlActivity.class.getName(), launch.getComponent().getClassName());
		assertPanel(R.id.rlSettingPanel);
		assertEquals("Setting", text(R.id.Setting));
		assertEquals("Control map", text(R.id.Control_map));
		assertEquals("Review", text(R.id.Review));
	}

	@Test
	public void controlMapOpensThePlayScreenAndBackLeavesIt() {
		Activity play = open(R.id.Control_map, RobotPlayActivity.class);
		assertEquals("Control map", screenName(play));
		back(play);
		assertTrue(play.isFinishing());
	}

	@Test
	public void reviewOpensThePhotoScreenAndBackLeavesIt() {
		Activity photo = open(R.id.Review, PhotoActivity.class);
		assertEquals("Review", screenName(photo));
		back(photo);
		assertTrue(photo.isFinishing());
	}
}
