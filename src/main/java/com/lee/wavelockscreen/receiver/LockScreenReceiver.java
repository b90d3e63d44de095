/*
 * Reacts to two system broadcasts while the lock-screen switch reads as enabled. After boot it
 * writes the stored switch to false, opens the settings screen and shows a toast, so the user has
 * to turn the lock screen on again by hand. After the user unlocks, it stops and restarts
 * LockScreenService so the service runs its setup again.
 */
package com.lee.wavelockscreen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.service.LockScreenService;
import com.lee.wavelockscreen.wave.MainSettings;

public class LockScreenReceiver extends BroadcastReceiver {

	private static final String TAG = LockScreenReceiver.class.getSimpleName();
	private static final boolean DEBUG = true;

	private Intent mIntent;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println("LockScreenReceiver receive broadcast...");
		
		String action = intent.getAction();
		
		if (action != null) {
			if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
				if (ConfigurationUtils.isLockScreenEnable(context)) {
					/*
					 *	开机完成后先重置锁屏开关，
					 *	再进入设置界面，要用户重新勾选开启锁屏才能再次启动服务
					 */
					SharedPreferences sp = context.getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					// commit() writes synchronously, so the switch is already off when
					// MainSettings reads it while building its screen.
					editor.putBoolean(context.getString(R.string.is_lockscreen_on), false);
					editor.commit();
					
					mIntent = new Intent(context, MainSettings.class);
					//使用FLAG_ACTIVITY_NEW_TASK标志，因为在Service或者BroadCastReceiver中启动Activity，需要FLAG_ACTIVITY_NEW_TASK标志
					mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mIntent);
					Toast.makeText(context, R.string.reselect_enable_lockscreen, Toast.LENGTH_LONG).show();
				}
			}
			
			//用户解锁后重新启动服务
			if (Intent.ACTION_USER_PRESENT.equals(action)) {
			
				if (ConfigurationUtils.isLockScreenEnable(context)) {
					
					if (DEBUG)
						System.out.println("receive user present");
					
					// Stopping before starting makes startService create a new instance, so its
					// onCreate disables the keyguard and registers its receivers afresh;
					// startService alone on a running service would skip onCreate.
					context.stopService(new Intent(context, LockScreenService.class));
					
					if (DEBUG)
						System.out.println("stop service time-->" + System.currentTimeMillis());
					
					Intent startServiceIntent = new Intent(context, LockScreenService.class);
					context.startService(startServiceIntent);
				}
			}
		}
	}
}
