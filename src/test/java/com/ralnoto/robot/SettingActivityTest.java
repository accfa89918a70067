package com.ralnoto.robot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.Robot;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private ActivityController<SettingActivity> controller;
	private SettingActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(SettingActivity.class).setup();
		activity = controller.get();
	}

	/**
	 * Types the id, then the passwords, and returns the single toast that the setting produced.
	 */
	private String setPassword(String deviceId, String password, String confirm) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		((TextView) activity.findViewById(R.id.et_old_passwod)).setText(deviceId);
		ContorlActivityTest.enter(activity, password, confirm);
		return ContorlActivityTest.toastOfSetting(toasts);
	}

	private static void assertLeftForTheControlScreen(Activity setting) {
		Intent started = shadowOf(setting).getNextStartedActivity();
		// Both must hold: the control screen is started and this one is finishing.
		assertEquals(ContorlActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(setting.isFinishing());
	}

	@Test
	public void okSendsTheNewPasswordToTheRobotWithTheTypedId() throws Exception {
		try (Robot robot = new Robot(31011103)) {
			// A success here shows Setting succeed, where the control screen shows Setting ok.
			assertEquals("Setting succeed", setPassword("31011103", "abcdefgh", "abcdefgh"));
			assertEquals("MV31011103", robot.wifiName());
			assertEquals("abcdefgh", robot.wifiPassword());
		}
	}

	@Test
	public void okRefusesAnEmptyIdOrBadPasswordsAndFailsForAnIdThatTheRobotIsNotOrWithNoAnswer() throws Exception {
		// An empty id is refused with its own toast, even with valid passwords.
		assertEquals("device id is null", setPassword("", "abcdefgh", "abcdefgh"));
		assertEquals(activity.getString(R.string.notice_Result_PWD_ERR_AP), setPassword("31011103", "abcdefg", "abcdefg"));
		assertEquals(activity.getString(R.string.alert_password_confirm_err),
				setPassword("31011103", "abcdefgh", "abcdefgx"));
		try (Robot robot = new Robot(31011103)) {
			// A typed id that the robot does not have makes it refuse, and it stores nothing.
			assertEquals("Setting fail", setPassword("12345678", "abcdefgh", "abcdefgh"));
			assertNull(robot.wifiName());
		}
		assertEquals("Setting fail", setPassword("31011103", "abcdefgh", "abcdefgh"));
	}

	@Test
	public void cancelAndBackLeaveForTheControlScreenWhichLogsTheVisit() {
		activity.findViewById(R.id.btn_setting_cancel).performClick();
		assertLeftForTheControlScreen(activity);
		// A second instance is built because the first is already finishing.
		SettingActivity second = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ContorlActivityTest.back(second);
		assertLeftForTheControlScreen(second);

		controller.pause().stop().destroy();
		// The first activity is destroyed and the log is cleared, so only lines from the new
		// ContorlActivity below are searched.
		ShadowLog.clear();
		Robolectric.buildActivity(ContorlActivity.class).setup();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.equals("hasBeOpen=true")));
	}
}
