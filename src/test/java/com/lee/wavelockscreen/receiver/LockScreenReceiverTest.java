/*
 * Sends boot and user-present broadcasts with the lock switch stored on or off and checks how the
 * receiver reacts. After boot with the switch on, it turns the switch off, opens the main screen
 * and shows a reminder toast. On user present it stops and then starts the service, and with the
 * switch off neither broadcast does anything.
 */
package com.lee.wavelockscreen.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.service.LockScreenService;
import com.lee.wavelockscreen.wave.MainSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The switch is written with commit, so it is stored synchronously before the broadcast goes
	 * out; idling the main looper then runs the receiver.
	 */
	private void send(String action, boolean switchOn) {
		app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0).edit()
				.putBoolean(app.getString(R.string.is_lockscreen_on), switchOn).commit();
		app.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootWithSwitchOnTurnsItOffAndOpensMainScreen() {
		send(Intent.ACTION_BOOT_COMPLETED, true);
		assertFalse(ConfigurationUtils.isLockScreenEnable(app));
		assertEquals(MainSettings.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(app.getString(R.string.reselect_enable_lockscreen), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void userPresentWithSwitchOnRestartsService() {
		send(Intent.ACTION_USER_PRESENT, true);
		// The stop is asserted before the start, so the service is restarted rather than only
		// started.
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void switchOffIgnoresBootAndUserPresent() {
		// Both broadcasts are sent before any check, so the empty queues below cover either one.
		send(Intent.ACTION_BOOT_COMPLETED, false);
		send(Intent.ACTION_USER_PRESENT, false);
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(app).getNextStartedService());
	}
}
