/*
 * Shared names and codes: broadcast action strings, the preferences file and its keys, and the int
 * values that stored list choices parse to.
 */
package com.lee.wavelockscreen.lockutils;

/**
 * 常量类
 * 
 */
public class ConstantValues {
	
	public static final String BOOT_COMPLETED_ACTION =
			"android.intent.action.BOOT_COMPLETED";
	public static final String ALARM_ALERT_ACTION =
			"com.android.deskclock.ALARM_ALERT";
	public static final String SCREEN_ON_ACTION = 
			"android.intent.action.SCREEN_ON";
	public static final String SCREEN_OFF_ACTION =
			"android.intent.action.SCREEN_OFF";
	public static final String USER_PRESENT_ACTION =
			"android.intent.action.USER_PRESENT";
    
    /**
     * The one file used by the settings screen and by every ConfigurationUtils getter.
     */
    public static final String SHAREDPREFERENCES_NAME = 
    		"com.lee.wavelockscreen_preference";
    
    public static final String UNLOCK_SOUND_KEY = "unlock_sound_key";
    /**
     * Parsed sound choices; UnlockSoundUtils maps 1 to 5 onto raw sounds and 0 onto no sound.
     */
    public static final int SOUND_DEFAULT = 0;
    public static final int SOUND_1 = 1;
    public static final int SOUND_2 = 2;
    public static final int SOUND_3 = 3;
    public static final int SOUND_4 = 4;
    public static final int SOUND_5 = 5;

    public static final String SIGNATURE_TEXTSIZE_KEY = "signature_textsize_key";
    /**
     * Used as text when no size has been stored, and parsed back to an int by
     * getSignatureFontSize.
     */
    public static final int DEFAULT_TEXTSIZE = 38;

    public static final String SIGNATURE_TEXTCOLOR = "signature_textcolor";
    
    public static final int UNLOCK_FLAG1 = 0;
    public static final int UNLOCK_FLAG2 = 1;
    public static final int CAMERA_FLAG1 = 2;
    public static final int CAMERA_FLAG2 = 3;
    public static final int TIME = 1;
    public static final int DATE = 2;
    public static final int DAY_OF_WEEK = 3;
    
    /**
     * Numbered 1 to 7 starting from Sunday, the same values java.util.Calendar uses for
     * DAY_OF_WEEK.
     */
    public static final int SUNDAY = 1;
    public static final int MONDAY = 2;
    public static final int TUESDAY = 3;
    public static final int WEDNESDAY = 4;
    public static final int THURSDAY = 5;
    public static final int FRIDAY = 6;
    public static final int SATURDAY = 7;

    public static final String WALLPAPER_KEY = "wallpaper_key";
    /**
     * Wallpaper choices run from 0 to 4; DEFAULT_WALLPAPER_INDEX equals WALLPAPER_DEFAULT.
     */
    public static final int WALLPAPER_DEFAULT = 0;
    public static final int WALLPAPER_1 = 1;
    public static final int WALLPAPER_2 = 2;
    public static final int WALLPAPER_3= 3;
    public static final int WALLPAPER_4 = 4;

    public static final int DEFAULT_WALLPAPER_INDEX = 0;
}
