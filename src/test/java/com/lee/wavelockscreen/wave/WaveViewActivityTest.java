/*
 * Builds the lock activity from values stored in shared preferences and the next-alarm system
 * setting, then checks what it shows and how it unlocks. The first test covers the clock, the
 * date, the alarm line and the signature's text, size, colour and asset typeface, and that back
 * keys do not finish the activity. The second follows the alarm line as the setting changes. The
 * third drags the wave view's handle with synthetic touches: a short drag does nothing, while a
 * drag past the target ring plays the chosen sound, finishes the activity and restarts the
 * service, and the player is released later.
 */
package com.lee.wavelockscreen.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Looper;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.service.LockScreenService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WaveViewActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opened under ConstantValues.SHAREDPREFERENCES_NAME, so values put here are the ones the
	 * activity reads.
	 */
	private final SharedPreferences prefs = app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0);

	private String date() {
		// Formats the current date with the app's own pattern resource, the form the date line is
		// expected to take.
		return DateFormat.format(app.getString(R.string.full_wday_month_day_no_year), new Date()).toString();
	}

	private static void setNextAlarm(String alarm) {
		Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.System.NEXT_ALARM_FORMATTED, alarm);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsClockDateAlarmAndSignatureAndIgnoresBack() {
		prefs.edit().putBoolean(app.getString(R.string.is_signature_on), true)
				.putString(app.getString(R.string.signature_content), "Good night")
				.putString(ConstantValues.SIGNATURE_TEXTSIZE_KEY, "44")
				.putInt(ConstantValues.SIGNATURE_TEXTCOLOR, Color.RED).commit();
		setNextAlarm("Mon 7:30 AM");
		String before = date();
		WaveViewActivity activity = Robolectric.buildActivity(WaveViewActivity.class).setup().get();

		assertTrue(((TextView) activity.findViewById(R.id.timeDisplayForeground)).getText().toString().matches("\\d{1,2}:\\d\\d"));
		String shown = ((TextView) activity.findViewById(R.id.date)).getText().toString();
		// The date is taken both before and after the build, so the check still holds if midnight
		// passes in between.
		assertTrue(shown, shown.equals(before) || shown.equals(date()));
		TextView alarm = activity.findViewById(R.id.alarm_status);
		assertEquals(View.VISIBLE, alarm.getVisibility());
		// The day part of the setting is dropped and the space before AM removed: Mon 7:30 AM
		// becomes 7:30AM.
		assertEquals("7:30AM", alarm.getText().toString());
		TextView signature = activity.findViewById(R.id.signature_text);
		assertEquals("Good night", signature.getText().toString());
		// The size stored as the string 44 is applied as 44 pixels, compared within 0.01.
		assertEquals(44f, signature.getTextSize(), 0.01f);
		assertEquals(Color.RED, signature.getCurrentTextColor());
		assertEquals(Typeface.createFromAsset(app.getAssets(), "lee.ttf"), signature.getTypeface());

		// Both the down and the up event are sent, so handling of either phase would show; the
		// activity stays open.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void nextAlarmKeepsTheTimePartAndHidesWhenUnset() {
		WaveViewActivity activity = Robolectric.buildActivity(WaveViewActivity.class).setup().get();
		TextView alarm = activity.findViewById(R.id.alarm_status);
		assertEquals(View.INVISIBLE, alarm.getVisibility());
		// A setting without an AM/PM suffix keeps only its time part: Mon 07:30 shows 07:30, and
		// 7:45, which has no day, shows unchanged.
		setNextAlarm("Mon 07:30");
		assertEquals(View.VISIBLE, alarm.getVisibility());
		assertEquals("07:30", alarm.getText().toString());
		setNextAlarm("7:45");
		assertEquals("7:45", alarm.getText().toString());
		// An empty setting hides the line again, just as no setting at all does.
		setNextAlarm("");
		assertEquals(View.INVISIBLE, alarm.getVisibility());
	}

	private static void drag(View view, float distance) {
		// Touches start at the view's centre and move straight up by the given distance, as one
		// down, one move and one up event at 0, 10 and 20 ms.
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y - distance, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, y - distance, 0));
	}

	@Test
	public void draggingHandlePastRingPlaysSoundClosesAndRestartsService() {
		prefs.edit().putString(ConstantValues.UNLOCK_SOUND_KEY, "3").commit();
		// Registering media info for the lock_3 resource URI lets the shadow player prepare that
		// source, and the create listener keeps the shadow so its state can be read after the
		// activity creates the player.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.lock_3),
				new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		ActivityController<WaveViewActivity> controller = Robolectric.buildActivity(WaveViewActivity.class).setup();
		WaveViewActivity activity = controller.get();
		View wave = activity.findViewById(R.id.wave_view);
		// The view must be laid out with a height; otherwise its centre, and every touch in drag,
		// would sit at zero.
		assertTrue(wave.getHeight() > 0);
		// Drag distances are set against the target placement radius: half of it stays short of
		// the ring, and the radius plus 10 goes past it.
		float ring = app.getResources().getDimension(R.dimen.multiwaveview_target_placement_radius);

		drag(wave, ring / 2);
		assertFalse(activity.isFinishing());
		// The player is already prepared before any unlock, so the sound is ready when a drag
		// succeeds.
		assertEquals(ShadowMediaPlayer.State.PREPARED, player[0].getState());
		assertNull(shadowOf(app).getNextStoppedService());

		drag(wave, ring + 10);
		assertTrue(activity.isFinishing());
		assertEquals(R.raw.lock_3, player[0].getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// The sound plays out after the screen stops and is released 2000 ms later.
		controller.pause().stop();
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
		// Advancing the main looper's clock by 2000 ms runs the delayed release.
		ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
		assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
	}
}
