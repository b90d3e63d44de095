/*
 * Runs in the background to replace the system keyguard with WaveViewActivity. On creation it
 * disables the keyguard when the switch is enabled and registers three dynamic receivers.
 * Screen-off and screen-on events then launch the lock activity unless a call is active or
 * ringing, or an alarm broadcast arrived since the last screen event. Destruction unregisters the
 * receivers and re-enables the keyguard.
 */
package com.lee.wavelockscreen.service;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.wave.WaveViewActivity;

public class LockScreenService extends Service {

	private static final String TAG = LockScreenService.class.getSimpleName();
	private static final boolean DEBUG = true;
	
	private ScreenOffReceiver mScreenOffReceiver;
	private ScreenOnReceiver mScreenOnReceiver;
	private AlarmAlertReceiver mAlarmAlertReceiver;
	
	/**
	 * Set by AlarmAlertReceiver and cleared after every screen event, so an alarm suppresses only
	 * the next screen-off or screen-on. For example, an alarm fires, the screen turns on, the lock
	 * activity is skipped and the flag drops back to false.
	 */
	private boolean mAlarmIsAlert = false;
	
	/**
	 * Static, so every instance shares them; onCreate replaces both each time the service is
	 * created.
	 */
	private static KeyguardManager mKeyguardManager;
	private static KeyguardManager.KeyguardLock mKeyguardLock;
	
	
	@Override
	public IBinder onBind(Intent intent) {

		System.out.println("ICSLockScreen onBind()");
		
		return null;
	}
	
	@Override
	public void onCreate() {

		super.onCreate();
		
		mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		mKeyguardLock = mKeyguardManager.newKeyguardLock("com.androidgroup606.icslockscreen");
		
		if (ConfigurationUtils.isLockScreenEnable(this)) {
			// The keyguard disabled through this lock object is re-enabled through the same object
			// in onDestroy.
			mKeyguardLock.disableKeyguard();
		}
		
		IntentFilter alarmAlertFilter = new IntentFilter(ConstantValues.ALARM_ALERT_ACTION);
		mAlarmAlertReceiver = new AlarmAlertReceiver();
		registerReceiver(mAlarmAlertReceiver, alarmAlertFilter);
		
		IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		mScreenOffReceiver = new ScreenOffReceiver();
		registerReceiver(mScreenOffReceiver, screenOffFilter);
		
		IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		mScreenOnReceiver = new ScreenOnReceiver();
		registerReceiver(mScreenOnReceiver, screenOnFilter);
		
		System.out.println("Service onCreate()");
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		
		System.out.println("ICSLockScreen onStart()");
		
		super.onStart(intent, startId);
	}
	
	
	public class AlarmAlertReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
	
			mAlarmIsAlert = true;
			
			if (DEBUG)
				System.out.println("alarm is ringing...");
		}
	} 
	
	public class ScreenOffReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {

            if (isInCallState(context) || mAlarmIsAlert) {
            	// 通话中或闹钟响铃时不显示锁屏
            } else {
            	Intent screenOffIntent = new Intent(LockScreenService.this, WaveViewActivity.class);
            	screenOffIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(screenOffIntent);
            }
            
            // Cleared even when no activity was launched, so the skip applies to one screen event
            // only.
            mAlarmIsAlert = false;
		}
	}

	
	public class ScreenOnReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// On each screen-on this disables the keyguard again before showing the lock activity,
			// but only while the switch is on and no call or alarm is in progress.
			if (ConfigurationUtils.isLockScreenEnable(context)) {
				
				if (isInCallState(context) || mAlarmIsAlert) {
				} else {
					mKeyguardLock.disableKeyguard();
				
					Intent screenOnIntent = new Intent(LockScreenService.this, WaveViewActivity.class);
	            	screenOnIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	startActivity(screenOnIntent);
				}
			} 
				
			mAlarmIsAlert = false;
		}
	}
	
    /**
     * whether the call state is in call or is ringing
     * @param context
     * @return true if a call is active or ringing
     */
    private boolean isInCallState(Context context) {
    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        // CALL_STATE_IDLE is the only other call state, and it yields false.
        return ((tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) || (tm.getCallState() == TelephonyManager.CALL_STATE_RINGING));
    }

	@Override
	public void onDestroy() {
		
		System.out.println("LockScreenServiceservice is destoryed...");
		
		super.onDestroy();
		
		// Both screen receivers are created together in onCreate, so one pair of null checks
		// covers them.
		if (mScreenOffReceiver != null && mScreenOnReceiver != null) {
			unregisterReceiver(mScreenOffReceiver);
			unregisterReceiver(mScreenOnReceiver);
		}
		if (mAlarmAlertReceiver != null) {
			unregisterReceiver(mAlarmAlertReceiver);
		}
		
		mKeyguardLock.reenableKeyguard();
		
		mAlarmIsAlert = false;
	}

	
}
