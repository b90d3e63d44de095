/*
 * Drives the settings screen as a user would, tapping preference rows in its list and answering
 * the dialogs they open. It then checks the stored values through ConfigurationUtils and shared
 * preferences, which is where the lock screen and the service read them. Every tap and dialog
 * click is followed by idling the main looper, so the click handling has run before the asserts.
 * The tests cover the lock switch starting and stopping the service, choices persisting and
 * showing again in a new activity, and the colour picker storing the colour it applies.
 */
package com.lee.wavelockscreen.lockutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.colorpicker.ColorPickerDialog;
import com.lee.wavelockscreen.service.LockScreenService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationActivityTest {

	/**
	 * The application the activity runs in, so its shadow records the services the activity starts
	 * and stops.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static ConfigurationActivity open() {
		return Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
	}

	/** Taps the row of the preference with this key in the settings list. */
	private static Preference tap(ConfigurationActivity a, int key) {
		ListAdapter rows = a.getListView().getAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			// Rows are positions in the list, not ids, so the row is found by matching each
			// preference's key to the string resource; a key with no row fails the test instead of
			// silently tapping nothing.
			if (rows.getItem(i) instanceof Preference && a.getString(key).equals(((Preference) rows.getItem(i)).getKey())) {
				// Passing the position as both position and id reproduces a tap on that row.
				a.getListView().performItemClick(null, i, i);
				// Idling lets the tap open its dialog or change its preference before the caller
				// inspects it.
				shadowOf(Looper.getMainLooper()).idle();
				return (Preference) rows.getItem(i);
			}
		}
		throw new AssertionError("no row " + a.getString(key));
	}

	private static void choose(ConfigurationActivity a, int key, int item) {
		tap(a, key);
		// The item is an index into the dialog's list, not the stored value: for text size, item 2
		// is stored as 35 in the test below.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void lockCheckboxStartsAndStopsService() {
		ConfigurationActivity a = open();
		// Draining the stop recorded at startup means the next queue entries come from the taps.
		shadowOf(app).getNextStoppedService(); // onCreate brings the service in line with the switch (off)
		tap(a, R.string.is_lockscreen_on);
		assertTrue(ConfigurationUtils.isLockScreenEnable(app));
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		tap(a, R.string.is_lockscreen_on);
		assertFalse(ConfigurationUtils.isLockScreenEnable(app));
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void choicesAreStoredWhereTheLockScreenReadsThemAndShownAgain() {
		ConfigurationActivity a = open();
		tap(a, R.string.is_signature_on);
		EditTextPreference text = (EditTextPreference) tap(a, R.string.signature_content);
		text.getEditText().setText("Hello");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 3 of the sounds and item 4 of the wallpapers are stored as their own index, while
		// item 2 of the text sizes is stored as 35, as the asserts below show.
		choose(a, R.string.unlock_sound_key, 3);
		choose(a, R.string.signature_textsize_key, 2);
		choose(a, R.string.wallpaper_key, 4);

		assertTrue(ConfigurationUtils.isSignatureEnable(app));
		assertEquals("Hello", ConfigurationUtils.getSignatureText(app));
		assertEquals(3, ConfigurationUtils.getRawSoundResId(app));
		assertEquals(35, ConfigurationUtils.getSignatureFontSize(app));
		assertEquals(4, ConfigurationUtils.getWallpaperIndex(app));

		// A fresh activity must read the same stored values back into its preferences; list values
		// come back as strings because ListPreference keeps strings.
		ConfigurationActivity again = open();
		assertTrue(((CheckBoxPreference) again.findPreference(a.getString(R.string.is_signature_on))).isChecked());
		assertEquals("Hello", ((EditTextPreference) again.findPreference(a.getString(R.string.signature_content))).getText());
		assertEquals("3", ((ListPreference) again.findPreference(a.getString(R.string.unlock_sound_key))).getValue());
		assertEquals("35", ((ListPreference) again.findPreference(a.getString(R.string.signature_textsize_key))).getValue());
		assertEquals("4", ((ListPreference) again.findPreference(a.getString(R.string.wallpaper_key))).getValue());
	}

	@Test
	public void appliedColourIsStored() {
		ConfigurationActivity a = open();
		tap(a, R.string.signature_text_color_setting);
		ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
		View picker = dialog.findViewById(R.id.color_picker_view);
		// Half way across is cyan; the top row is full brightness.
		picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 2f, 0, 0));
		// Tapping the new-colour panel is what applies the colour: it stores the colour, shows the
		// success toast and dismisses the dialog.
		dialog.findViewById(R.id.new_color_panel).performClick();
		// The stored value carries the full alpha byte.
		assertEquals(0xff00ffff, app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0)
				.getInt(ConstantValues.SIGNATURE_TEXTCOLOR, 0));
		assertEquals(a.getString(R.string.set_signature_color_success), ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
	}
}
