/*
 * Decides whether the ad push manager may run. It allows this once the current time passes a fixed
 * cutoff, or when an online config switch has been seen as true. Once the online value is true, it
 * is stored in default shared preferences and read from there afterwards without consulting the
 * remote value.
 */
package com.lee.wavelockscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ADUtil {
	/**
	 * 友盟控制广告链接的key值，要注意key值一致，否则无法控制广告的显示
	 */
	public static final String SHOW_PUSH = "show_push_2.0";
	
	public static boolean shouldShowPush(Context context) 
	{
		boolean overDate = shouldDisplayDate(context);
		Log.e("dlf", "overDate = " + overDate);
		boolean showOnline = shouldShowAdOnline(context);
		Log.e("dlf", "showOnline = " + showOnline);
		
		return  overDate|| showOnline;
	}
	
	private static boolean shouldDisplayDate(Context context) 
	{
		String date1 = "2013-05-18 08:00";
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String nowDate = dateFormat.format(date);
		// Both strings are fixed width in yyyy-MM-dd HH:mm, so string order matches time order; an
		// equal minute gives 0 and returns false.
		int result = nowDate.compareTo(date1);
		return  result>0;
	}

	private static boolean shouldShowAdOnline(Context context) 
	{
		MobclickAgent.updateOnlineConfig(context);
		boolean showPush = showPushPref(context);
		if (!showPush) 
		{
			String showAd = MobclickAgent.getConfigParams(context, SHOW_PUSH);
			System.out.println("showAd-->" + showAd);
			// A null value passes this test and parseBoolean turns it into false; only a
			// case-insensitive "true" gives true.
			if (!"".equals(showAd)) 
			{
		    	showPush = Boolean.parseBoolean(showAd);//把返回的字符型的true false解析成boolean型
		    	if (showPush) 
				{
		    		//开关打开就存起来了 
		    		putShowPushPref(context, true);
				}
			}	
		}
		return showPush;
	}

	public static boolean showPushPref(Context context) 
	{
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
				"show_push", false);
	}

	public static void putShowPushPref(Context context, boolean showPush) 
	{
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("show_push", showPush);
		editor.commit();
	}
}
