/*
 * Turns the stored unlock sound choice into a raw resource id; for example, a stored "3" gives
 * SOUND_3 and so R.raw.lock_3.
 */
package com.lee.wavelockscreen.lockutils;

import android.content.Context;

import com.lee.wavelockscreen.R;

public class UnlockSoundUtils {

    public static int chooseSound(Context context){
        // Stays 0 for SOUND_DEFAULT or any unknown value, so callers get 0 instead of a sound
        // resource.
        int resId = 0;
        int soundId = ConfigurationUtils.getRawSoundResId(context); 
        switch (soundId) {
            case ConstantValues.SOUND_1:
                resId = R.raw.lock_1;
                break;
            case ConstantValues.SOUND_2:
                resId = R.raw.lock_2;
                break;
            case ConstantValues.SOUND_3:
                resId = R.raw.lock_3;
                break;
            case ConstantValues.SOUND_4:
                resId = R.raw.lock_4;
                break;
            case ConstantValues.SOUND_5:
                resId = R.raw.lock_5;
                break;
            default:
                break;
        }
        return resId;
    }
}
