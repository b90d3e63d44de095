package com.lee.wavelockscreen.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** ADUtil is instrumented so that its System.currentTimeMillis reads Robolectric's clock (1970 at the start). */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.lee.wavelockscreen.util")
public class ADUtilTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void pushShowsOnceStoredOrAfterTheDate() {
		// Before the date, with no stored switch and an empty online value.
		assertFalse(ADUtil.shouldShowPush(app));
		assertFalse(ADUtil.showPushPref(app));
		ADUtil.putShowPushPref(app, true);
		assertTrue(ADUtil.shouldShowPush(app));

		ADUtil.putShowPushPref(app, false);
		SystemClock.setCurrentTimeMillis(1388534400000L); // 2014-01-01, well past 2013-05-18 in any zone
		assertTrue(ADUtil.shouldShowPush(app));
	}
}
