/*
 * Main screen of the app, with three buttons: toggle the lock-screen switch, open
 * ConfigurationActivity, and exit through a confirmation dialog. The stored switch decides both
 * the button's icon and label and whether LockScreenService is started or stopped. onCreate and
 * every toggle bring the service in line with the switch. onCreate also starts analytics and, when
 * ADUtil allows, requests ad messages.
 */
package com.lee.wavelockscreen.wave;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConfigurationActivity;
import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.service.LockScreenService;
import com.lee.wavelockscreen.util.ADUtil;
import com.midedor.service.LongAdsManager;
import com.newqm.sdkoffer.QuMiConnect;
import com.umeng.analytics.MobclickAgent;

public class MainSettings extends Activity implements OnClickListener{

	private static final int EXIT_DIALOG = 1;
	private LinearLayout mOpenLockScreen;
	private LinearLayout mSetting;
	private LinearLayout mExit;
	
	private ImageView mOpenLockScreenIcon;
	private TextView mOpenLockScreenTv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, or the framework throws when the title feature is
		// requested after the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	//趣米
    	QuMiConnect.ConnectQuMi(this, "YOUR_QUMI_APP_ID", "YOUR_QUMI_APP_SECRET");
		setContentView(R.layout.activity_main_settings);
		
		// 友盟统计
		MobclickAgent.onError(this);
		MobclickAgent.setDebugMode(true);
		MobclickAgent.updateOnlineConfig(this);
		
		// Views are looked up before listeners are attached, since setClickListener would
		// otherwise throw on null fields.
		initComponents();
		
		setClickListener();
		
		startServiceWhenEnableLock();
		// 龙果分发信息推送
		if (ADUtil.shouldShowPush(this)) {
			LongAdsManager adManager = LongAdsManager.getInstance();
			adManager.receiveAdMessage(this, true, false);
		}
	}
	
	private void initComponents() {
		
		mOpenLockScreen = (LinearLayout) findViewById(R.id.openScreenBtn);
		mSetting = (LinearLayout) findViewById(R.id.setting);
		mExit = (LinearLayout) findViewById(R.id.exitBtn);
	
		mOpenLockScreenIcon = (ImageView) findViewById(R.id.openScreenBtnIcon);
		mOpenLockScreenTv = (TextView) findViewById(R.id.openScreenBtnName);
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
        MobclickAgent.onResume(this);   
		// Re-reading the switch on every resume keeps the button in step with the stored value,
		// for example after the boot receiver has reset it to off.
		if (ConfigurationUtils.isLockScreenEnable(this)) {
			mOpenLockScreenIcon.setImageResource(R.drawable.on_b);
			mOpenLockScreenTv.setText(getString(R.string.close_lockscreen));
		} else {
			mOpenLockScreenIcon.setImageResource(R.drawable.off_b);
			mOpenLockScreenTv.setText(getString(R.string.open_lockscreen));
		}
	}
	
	@Override
	protected void onPause() {
	
		super.onPause();

		MobclickAgent.onPause(this);  
	}
	
	private void setClickListener() {
		
		mOpenLockScreen.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mExit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		
		case R.id.openScreenBtn:
			
			// The toggle commits before the service check runs, so starting or stopping the
			// service follows the new value.
			setOpenLockScreen();
			
			startServiceWhenEnableLock();
			
			break;
		case R.id.setting:
			
			Intent settingIntent = new Intent(MainSettings.this, ConfigurationActivity.class);
			startActivity(settingIntent);
			
			break;
		case R.id.exitBtn:
			
			// showDialog creates the dialog through onCreateDialog on first use of this id and
			// reuses it afterwards.
			showDialog(EXIT_DIALOG);
			
			break;
		default:
			break;
		}
	}
	
	
	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
	
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		
		switch (id) {
		
		case EXIT_DIALOG:
			
			alertDialog.setMessage(R.string.exit_tip);
			alertDialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Finishes only this activity; the lock-screen service is not stopped here.
					MainSettings.this.finish();
				}
			});
			alertDialog.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});
			break;
		default:
			break;
		}
		
		return alertDialog.create();
	}
	
	@Override
	public void onBackPressed() {
	
		// Back is intercepted so that leaving always goes through the same exit confirmation;
		// super is not called.
		showDialog(EXIT_DIALOG);
	}
	
	/*
	 * 以此来改变图标和文字显示，始终以保存在sharedpreferences中的为基准
	 */
	private void setOpenLockScreen() {
		
		SharedPreferences sp = getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
		// Worked case: a stored false, which is also the default when the switch is unset, becomes
		// true and the on icon with the close label is shown. A stored true flips back to the off
		// icon and the open label.
		boolean isLockScreenOn = sp.getBoolean(getString(R.string.is_lockscreen_on), false); // 默认为关闭
		sp.edit().putBoolean(getString(R.string.is_lockscreen_on), !isLockScreenOn).commit();
		
		if (!isLockScreenOn) {
			mOpenLockScreenIcon.setImageResource(R.drawable.on_b);
			mOpenLockScreenTv.setText(getString(R.string.close_lockscreen));
		} else {
			mOpenLockScreenIcon.setImageResource(R.drawable.off_b);
			mOpenLockScreenTv.setText(getString(R.string.open_lockscreen));
		}
	}
	
	/*
	 * 根据锁屏开关启动或停止锁屏服务
	 */
	private void startServiceWhenEnableLock(){
		
		// Any exception from starting or stopping the service is swallowed, and the screen carries
		// on.
		try {
			if (ConfigurationUtils.isLockScreenEnable(this)) {
				Intent serviceIntent = new Intent(MainSettings.this, LockScreenService.class);
				startService(serviceIntent);
			} else {
				// Stopping a service that is not running is allowed and simply returns false.
				Intent serviceIntent = new Intent(MainSettings.this, LockScreenService.class);
				stopService(serviceIntent);
			}
		} catch (Exception e) {
		}
	}
	
	@Override
	protected void onDestroy() {
	
		super.onDestroy();
	}

}
