/*
 * Starts LockScreenService with the lock switch stored on or off, then sends screen and alarm
 * broadcasts and checks whether the lock activity is launched and whether the keyguard is
 * disabled. lockShown sends one broadcast, runs the main looper and takes the next started
 * activity, so each call consumes at most one launch. The tests cover destroy restoring the
 * keyguard, calls and alarms suppressing a showing, and the switch being read again on each
 * broadcast.
 */
package com.lee.wavelockscreen.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.wave.WaveViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class LockScreenServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private ServiceController<LockScreenService> startWithSwitch(boolean on) {
		app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0).edit()
				.putBoolean(app.getString(R.string.is_lockscreen_on), on).commit();
		// The switch is stored before the service is created, so it is in place when create and
		// startCommand run; startCommand passes no flags and start id 1.
		return Robolectric.buildService(LockScreenService.class).create().startCommand(0, 1);
	}

	/** Sends the broadcast and tells whether the lock screen was started. */
	private boolean lockShown(String action) {
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		if (started == null) {
			return false;
		}
		assertEquals(WaveViewActivity.class.getName(), started.getComponent().getClassName());
		// A service has no task of its own, so the lock activity has to be launched with NEW_TASK.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		return true;
	}

	private boolean keyguardEnabled() {
		KeyguardManager.KeyguardLock lock = app.getSystemService(KeyguardManager.class).newKeyguardLock("test");
		return ((ShadowKeyguardManager.ShadowKeyguardLock) Shadow.extract(lock)).isEnabled();
	}

	@Test
	public void runningServiceDisablesKeyguardAndShowsLockScreenOnScreenOffAndOn() {
		ServiceController<LockScreenService> service = startWithSwitch(true);
		// With the switch on, the running service has disabled the system keyguard so that its own
		// lock screen takes its place.
		assertFalse(keyguardEnabled());
		assertTrue(lockShown(Intent.ACTION_SCREEN_OFF));
		assertTrue(lockShown(Intent.ACTION_SCREEN_ON));

		// After destroy the keyguard is enabled again and a screen-off no longer launches
		// anything.
		service.destroy();
		assertTrue(keyguardEnabled());
		assertFalse(lockShown(Intent.ACTION_SCREEN_OFF));
	}

	@Test
	public void noLockScreenInCallRightAfterAlarmOrOnScreenOnWithSwitchOff() {
		startWithSwitch(true);
		ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
		// A ringing or off-hook call blocks the lock screen on both screen off and screen on.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertFalse(lockShown(Intent.ACTION_SCREEN_OFF));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertFalse(lockShown(Intent.ACTION_SCREEN_ON));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);

		// One alarm skips one showing only.
		app.sendBroadcast(new Intent(ConstantValues.ALARM_ALERT_ACTION));
		assertFalse(lockShown(Intent.ACTION_SCREEN_OFF));
		assertTrue(lockShown(Intent.ACTION_SCREEN_OFF));
		// Each alarm broadcast skips the next showing, whether that showing comes from screen off
		// or screen on.
		app.sendBroadcast(new Intent(ConstantValues.ALARM_ALERT_ACTION));
		assertFalse(lockShown(Intent.ACTION_SCREEN_ON));
		assertTrue(lockShown(Intent.ACTION_SCREEN_ON));

		app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0).edit()
				.putBoolean(app.getString(R.string.is_lockscreen_on), false).commit();
		// The switch is read when the broadcast arrives, so turning it off in preferences alone
		// stops the next showing while the service still runs.
		assertFalse(lockShown(Intent.ACTION_SCREEN_ON));
	}

	@Test
	public void switchOffLeavesKeyguardEnabled() {
		startWithSwitch(false);
		assertTrue(keyguardEnabled());
	}
}
