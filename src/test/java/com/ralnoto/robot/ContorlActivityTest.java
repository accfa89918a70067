package com.ralnoto.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Phone;
import standin.Robot;

@RunWith(RobolectricTestRunner.class)
public class ContorlActivityTest {

	private Intent launch;
	private ActivityController<ContorlActivity> controller;
	private ContorlActivity activity;

	@Before
	public void startFromTheLauncher() {
		// The phone joins before the activity is created, so the activity starts on this network;
		// its digits match the id of the Robot in okSendsTheNewPasswordToTheRobotOfTheWifiNetwork.
		Phone.joinWifi("MV31011103");
		Context app = RuntimeEnvironment.getApplication();
		launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start and resume, so the menu is on screen when a test begins.
		controller = Robolectric.buildActivity(ContorlActivity.class, launch).setup();
		activity = controller.get();
	}

	static void back(Activity activity) {
		// Both halves of the key press are sent, since Activity acts on Back at the key-up that
		// follows a tracked key-down.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** Types the passwords into the form on screen and taps its OK. */
	static void enter(Activity activity, String password, String confirm) {
		((TextView) activity.findViewById(R.id.et_new_passwod)).setText(password);
		((TextView) activity.findViewById(R.id.et_confirm)).setText(confirm);
		// OK only starts the setting; its outcome comes later as a toast, which toastOfSetting
		// reads.
		activity.findViewById(R.id.btn_setting_ok).performClick();
	}

	/** Lets the setting finish and returns the one toast that it showed. */
	static String toastOfSetting(int toastsBefore) throws InterruptedException {
		Phone.settle();
		// Exactly one new toast is expected, so a missing or extra toast fails here instead of
		// returning the wrong text.
		assertEquals(toastsBefore + 1, ShadowToast.shownToastCount());
		return ShadowToast.getTextOfLatestToast();
	}

	private String setPassword(String password, String confirm) throws InterruptedException {
		// The count is taken before the tap, so toastOfSetting compares against the toasts that
		// were already shown.
		int toasts = ShadowToast.shownToastCount();
		activity.findViewById(R.id.Setting).performClick();
		enter(activity, password, confirm);
		return toastOfSetting(toasts);
	}

	private void assertPanel(int shown) {
		for (int panel : new int[] {R.id.rlSettingPanel, R.id.rlPWDSettingPanel, R.id.rlSettingNotice}) {
			// Of the three panels, the shown one must be VISIBLE and the other two must not be, so
			// a panel left open alongside another fails.
			assertEquals(panel == shown, activity.findViewById(panel).getVisibility() == View.VISIBLE);
		}
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Taps the button and opens the screen that it starts. */
	private Activity open(int button, Class<? extends Activity> screen) {
		activity.findViewById(button).performClick();
		// Robolectric records the started intent instead of launching it, so the screen is built
		// below from that same intent.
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
		// The application created from the manifest must be a TempDefines.
		assertTrue(RuntimeEnvironment.getApplication() instanceof TempDefines);
		assertEquals(ContorlActivity.class.getName(), launch.getComponent().getClassName());
		assertPanel(R.id.rlSettingPanel);
		assertEquals("Setting", text(R.id.Setting));
		assertEquals("Control map", text(R.id.Control_map));
		assertEquals("Review", text(R.id.Review));
	}

	@Test
	public void settingShowsThePasswordPanelAndCancelOrBackBringsTheMenu() {
		activity.findViewById(R.id.Setting).performClick();
		assertPanel(R.id.rlPWDSettingPanel);
		// The old-password field is hidden on this screen; SettingActivity uses it for a typed
		// device id.
		assertEquals(View.GONE, activity.findViewById(R.id.et_old_passwod).getVisibility());
		activity.findViewById(R.id.btn_setting_cancel).performClick();
		assertPanel(R.id.rlSettingPanel);

		activity.findViewById(R.id.Setting).performClick();
		back(activity);
		assertPanel(R.id.rlSettingPanel);
		// Back on the password panel returns to the menu instead of finishing the activity.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void okSendsTheNewPasswordToTheRobotOfTheWifiNetwork() throws Exception {
		try (Robot robot = new Robot(31011103)) {
			int toasts = ShadowToast.shownToastCount();
			activity.findViewById(R.id.Setting).performClick();
			enter(activity, "abcdefgh", "abcdefgh");
			// The bar is already visible before settle runs, and it is gone once the setting has
			// finished.
			assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarNetworkConfig).getVisibility());
			assertEquals("Setting ok", toastOfSetting(toasts));
			// The robot recorded the phone's current network name as the Wi-Fi name, together with
			// the typed password.
			assertEquals("MV31011103", robot.wifiName());
			assertEquals("abcdefgh", robot.wifiPassword());
			assertEquals(View.GONE, activity.findViewById(R.id.progressBarNetworkConfig).getVisibility());
			assertPanel(R.id.rlSettingPanel);
		}
	}

	@Test
	public void okRefusesBadPasswordsAndFailsForAnotherRobotOrNoAnswerOrOffTheRobotsNetwork() throws Exception {
		// Seven characters are refused, while the eight in the other test pass.
		assertEquals(activity.getString(R.string.notice_Result_PWD_ERR_AP), setPassword("abcdefg", "abcdefg"));
		assertEquals(activity.getString(R.string.alert_password_confirm_err), setPassword("abcdefgh", "abcdefgx"));
		try (Robot other = new Robot(12345678)) {
			// A robot with another id refuses the setting and stores nothing.
			assertEquals("Setting fail", setPassword("abcdefgh", "abcdefgh"));
			assertNull(other.wifiName());
		}
		// With no robot listening, the connection fails, which also ends in Setting fail and
		// leaves the progress bar hidden.
		assertEquals("Setting fail", setPassword("abcdefgh", "abcdefgh"));
		assertEquals(View.GONE, activity.findViewById(R.id.progressBarNetworkConfig).getVisibility());
		Phone.joinWifi("HomeNet");
		controller.pause().resume();
		// a robot that takes the id 0 shows that no setting is sent
		try (Robot any = new Robot(0)) {
			assertEquals("Setting fail", setPassword("abcdefgh", "abcdefgh"));
			assertNull(any.wifiName());
		}
		// Even after failed settings, Back from the password panel leads to the menu.
		back(activity);
		assertPanel(R.id.rlSettingPanel);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void controlMapOpensThePlayScreenAndBackLeavesIt() {
		Activity play = open(R.id.Control_map, RobotPlayActivity.class);
		assertEquals("Control map", screenName(play));
		back(play);
		// RobotPlayActivity has no Back handling of its own, so the default finishes it.
		assertTrue(play.isFinishing());
	}

	@Test
	public void reviewOpensThePhotoScreenAndBackLeavesIt() {
		Activity photo = open(R.id.Review, PhotoActivity.class);
		assertEquals("Review", screenName(photo));
		back(photo);
		assertTrue(photo.isFinishing());
	}

	@Test
	public void theNoticePageLeadsToThePasswordPanelOrTheMenu() {
		// Called directly to put the notice page up; OK then leads on to the password panel and
		// Cancel back to the menu.
		activity.ShowNoticeView();
		assertPanel(R.id.rlSettingNotice);
		activity.findViewById(R.id.btnNoticeOK).performClick();
		assertPanel(R.id.rlPWDSettingPanel);

		activity.ShowNoticeView();
		activity.findViewById(R.id.btnNoticeCancel).performClick();
		assertPanel(R.id.rlSettingPanel);

		activity.ShowNoticeView();
		back(activity);
		assertPanel(R.id.rlSettingPanel);
	}

	@Test
	public void theAlertWindowShowsItsTitleAndMessageAndItsOkSetsResultOkOnEitherScreen() {
		activity.ShowAlertWindow("Robot", "The Wi-Fi has changed");
		assertAlertWindowSetsResultOk(activity);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.ShowAlertWindow("Robot", "The Wi-Fi has changed");
		// The same check runs on both activities, each of which shows its own dialog.
		assertAlertWindowSetsResultOk(setting);
	}

	private static void assertAlertWindowSetsResultOk(Activity screen) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Robot", shadowOf(dialog).getTitle());
		assertEquals("The Wi-Fi has changed", shadowOf(dialog).getMessage());
		assertEquals(R.drawable.device_bg, shadowOf(dialog).getIconId());
		// The button's click reaches the listener through a message on the main looper, so the
		// looper is idled before the result code is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
