/*
 * Inflates the main layout into a bare activity and drives its DigitalClock with time-tick,
 * alarm-setting and time-zone events. It checks 12- and 24-hour formatting, the AM/PM label and
 * the listener callbacks; updates counts onTimeUpdate in slot 0 and onAlarmChanged in slot 1. The
 * last step shows that after destroy the clock no longer reacts to broadcasts.
 */
package com.lee.wavelockscreen.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.lee.wavelockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class DigitalClockTest {

	private final int[] updates = new int[2];

	private void send(Activity activity, Intent intent) {
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTimeIn12Or24HoursAndReportsUpdatesWhileAttached() {
		ShadowSettings.set24HourTimeFormat(false);
		ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
		Activity activity = controller.get();
		activity.setContentView(R.layout.main);
		DigitalClock clock = activity.findViewById(R.id.clock);
		clock.setOnTimeUpdateListener(new DigitalClock.OnTimeUpdateListener() {
			@Override
			public void onTimeUpdate() {
				updates[0]++;
			}

			@Override
			public void onAlarmChanged() {
				updates[1]++;
			}
		});
		TextView time = activity.findViewById(R.id.timeDisplayForeground);
		TextView amPm = activity.findViewById(R.id.am_pm);
		assertTrue(time.getText().toString().matches("(1[0-2]|[1-9]):[0-5]\\d"));
		assertTrue(amPm.getText().toString().matches("AM|PM"));
		assertEquals(View.VISIBLE, amPm.getVisibility());

		// The format setting changes before the tick, so the redraw the tick causes picks up
		// 24-hour mode and hides AM/PM.
		ShadowSettings.set24HourTimeFormat(true);
		send(activity, new Intent(Intent.ACTION_TIME_TICK));
		assertEquals(1, updates[0]);
		assertTrue(time.getText().toString().matches("[0-2]\\d:[0-5]\\d"));
		assertEquals(View.GONE, amPm.getVisibility());

		// Writing the next-alarm setting and idling the looper leads to exactly one onAlarmChanged
		// call.
		Settings.System.putString(activity.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED, "Tue 8:00 AM");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, updates[1]);

		controller.destroy();
		// After destroy the time-zone broadcast leaves the update count at one.
		send(activity, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
		assertEquals(1, updates[0]);
	}
}
