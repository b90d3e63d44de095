/*
 * Static getters that each open the shared preferences file the settings screen writes and return
 * one setting, or a fixed default when it is absent. List choices are stored as text, so the
 * numeric settings are parsed back into ints.
 */
package com.lee.wavelockscreen.lockutils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lee.wavelockscreen.R;

public class ConfigurationUtils{

    public static boolean isLockScreenEnable(Context context){
        SharedPreferences sp = 
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.is_lockscreen_on), false);
    }
    
    public static boolean isSignatureEnable(Context context){
        SharedPreferences sp = 
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(context.getString(R.string.is_signature_on), false);
    }
    
    /**
     * Returns an empty string when no signature has been saved.
     */
    public static String getSignatureText(Context context){
        SharedPreferences sp = 
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(context.getString(R.string.signature_content), "");
    }

    public static int getSignatureTextColor(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Returns 0 until a colour has been picked in the settings dialog.
        return sp.getInt(ConstantValues.SIGNATURE_TEXTCOLOR, 0);
    }
    
    public static int getRawSoundResId(Context context){
        SharedPreferences sp = 
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // Read under ConstantValues.UNLOCK_SOUND_KEY, so the list entry keyed by
        // R.string.unlock_sound_key must use the same key for a choice to show up here; with
        // nothing stored, "0" gives SOUND_DEFAULT.
        String soundRes = sp.getString(ConstantValues.UNLOCK_SOUND_KEY, "0");
        // A stored value that is not a decimal integer throws NumberFormatException to the caller.
        return Integer.parseInt(soundRes);
    }
    
    public static int getSignatureFontSize(Context context) {
        SharedPreferences sp =
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        // With no stored value the default becomes "38" and parses to 38.
        String textSize = sp.getString(ConstantValues.SIGNATURE_TEXTSIZE_KEY, String.valueOf(ConstantValues.DEFAULT_TEXTSIZE));
        return Integer.parseInt(textSize);
    }

    public static int getWallpaperIndex(Context context){
        SharedPreferences sp =
                context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
        String wallpaperIndex = sp.getString(ConstantValues.WALLPAPER_KEY, String.valueOf(ConstantValues.DEFAULT_WALLPAPER_INDEX));
        return Integer.parseInt(wallpaperIndex);
    }

}
