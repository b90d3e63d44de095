/*
 * Exercises the main screen. Its lock switch button shows the stored state as an icon and a label,
 * and tapping it flips the stored switch and starts or stops LockScreenService. The settings
 * button opens ConfigurationActivity, whose back image finishes it, and both the exit button and
 * the back key ask for confirmation before finishing. start stores the switch with commit before
 * building the activity, so onCreate reads it.
 */
package com.lee.wavelockscreen.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConfigurationActivity;
import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.service.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private MainSettings start(boolean switchOn) {
		app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0).edit()
				.putBoolean(app.getString(R.string.is_lockscreen_on), switchOn).commit();
		return Robolectric.buildActivity(MainSettings.class).setup().get();
	}

	private static void assertSwitchShows(MainSettings a, boolean on) {
		ImageView icon = a.findViewById(R.id.openScreenBtnIcon);
		// The icon is compared by the resource it was created from, on_b when on and off_b when
		// off, while the label names the opposite action: close when on, open when off.
		assertEquals(on ? R.drawable.on_b : R.drawable.off_b, shadowOf(icon.getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(on ? R.string.close_lockscreen : R.string.open_lockscreen),
				((TextView) a.findViewById(R.id.openScreenBtnName)).getText().toString());
	}

	private static String nameOf(Intent intent) {
		return intent.getComponent().getClassName();
	}

	@Test
	public void opensWithStoredSwitchState() {
		assertSwitchShows(start(true), true);
		assertSwitchShows(start(false), false);
	}

	@Test
	public void tappingSwitchFlipsItAndTheService() {
		MainSettings a = start(false);
		// Opening with the switch off stops the service once; draining that entry means the
		// asserts after each tap see only the tap's effect.
		assertEquals(LockScreenService.class.getName(), nameOf(shadowOf(app).getNextStoppedService()));
		a.findViewById(R.id.openScreenBtn).performClick();
		assertTrue(ConfigurationUtils.isLockScreenEnable(app));
		assertSwitchShows(a, true);
		assertEquals(LockScreenService.class.getName(), nameOf(shadowOf(app).getNextStartedService()));
		a.findViewById(R.id.openScreenBtn).performClick();
		assertFalse(ConfigurationUtils.isLockScreenEnable(app));
		assertSwitchShows(a, false);
		assertEquals(LockScreenService.class.getName(), nameOf(shadowOf(app).getNextStoppedService()));
	}

	@Test
	public void settingsEntryOpensSettingsAndBackImageClosesThem() {
		MainSettings a = start(false);
		a.findViewById(R.id.setting).performClick();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(ConfigurationActivity.class.getName(), nameOf(opened));
		// The recorded intent is used to build the activity for real, since starting it from the
		// first activity only records the intent.
		ConfigurationActivity settings = Robolectric.buildActivity(ConfigurationActivity.class, opened).setup().get();
		settings.findViewById(R.id.back).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void exitAsksFirst() {
		MainSettings a = start(false);
		a.findViewById(R.id.exitBtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.exit_tip), shadowOf(dialog).getMessage().toString());
		// The negative answer closes the dialog but leaves the screen running.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(a.isFinishing());

		// Back shows the same dialog again rather than a new one, and its positive button finishes
		// the activity.
		a.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
