/*
 * Stores each sound id as a string under the unlock-sound key and checks which raw resource
 * chooseSound returns for it.
 */
package com.lee.wavelockscreen.lockutils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.lee.wavelockscreen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnlockSoundUtilsTest {

	@Test
	public void mapsSoundIdsToRawSoundsAndOthersToNone() {
		Application app = RuntimeEnvironment.getApplication();
		// Ids 1 to 5 map to lock_1 to lock_5; 0, and 6 just past the range, give 0 for no sound.
		int[] expected = {0, R.raw.lock_1, R.raw.lock_2, R.raw.lock_3, R.raw.lock_4, R.raw.lock_5, 0};
		for (int id = 0; id < expected.length; id++) {
			app.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, 0).edit()
					.putString(ConstantValues.UNLOCK_SOUND_KEY, String.valueOf(id)).commit();
			assertEquals("sound " + id, expected[id], UnlockSoundUtils.chooseSound(app));
		}
	}
}
