/*
 * Full-screen lock activity shown by LockScreenService on screen events. It draws a clock, the
 * date, the next alarm and an optional signature, blocks the back key and sets its window type to
 * keyguard. When the WaveView handle is triggered, it plays the chosen unlock sound, finishes,
 * releases the player two seconds later and restarts the service. A sound player is built on each
 * resume and released on stop or when a new one replaces it.
 */
package com.lee.wavelockscreen.wave;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.wavelockscreen.R;
import com.lee.wavelockscreen.lockutils.ConfigurationUtils;
import com.lee.wavelockscreen.lockutils.ConstantValues;
import com.lee.wavelockscreen.lockutils.UnlockSoundUtils;
import com.lee.wavelockscreen.service.LockScreenService;
import com.lee.wavelockscreen.util.ADUtil;
import com.midedor.service.LongAdsManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;

public class WaveViewActivity extends Activity {
	
	private WaveView mWaveView;
	private DigitalClock mClock;
	private TextView mSignatureTv;
	private TextView mDate;
	private TextView mAlarm;
	
	private LinearLayout mMainLinearLayout;
	private String mDateFormatString = "EEEE, MMMM d";
	
	private MediaPlayer mMediaPlayer;
	
	/**
	 * Created during instantiation on the main thread, so delayed releases run there even after
	 * finish().
	 */
	private Handler mHandler = new Handler();
	
	/**
	 * Called by DigitalClock: each time update rewrites the date line, and each alarm change
	 * re-reads the next alarm.
	 */
	public DigitalClock.OnTimeUpdateListener mOnTimeUpdateListener = new DigitalClock.OnTimeUpdateListener() {

		@Override
		public void onTimeUpdate() {

			mDate.setText(DateFormat.format(getString(R.string.full_wday_month_day_no_year), new Date()));
		}

		@Override
		public void onAlarmChanged() {

			setAlarm();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.main);
		initComponents();
		
		mWaveView.setOnTriggerListener(new WaveView.OnTriggerListener() {

			@Override
			public void onTrigger(View v, int whichHandle) {
				
				// The player is null when no sound was chosen or when creating it failed, in which
				// case the unlock is silent.
				if (mMediaPlayer != null) {
					mMediaPlayer.start();
				}
				
				WaveViewActivity.this.finish();
				
				// Must come after start(), since it takes the player out of the field and
				// schedules its release.
				releaseMediaSource();

				/*
				 *  解锁后，为了可以再次启动lockscreen拦截器，必须重新启动服务，让其判断，再次开启拦截 
				 */
				stopService(new Intent(WaveViewActivity.this, LockScreenService.class));
				
				System.out.println("stop service time-->" + System.currentTimeMillis());
	
				Intent startServiceIntent = new Intent(WaveViewActivity.this, LockScreenService.class);
				startService(startServiceIntent);
			}

			@Override
			public void onGrabbedStateChange(View v, int grabbedState) {
			}
		});
		
		mClock.setOnTimeUpdateListener(mOnTimeUpdateListener);
		mDate.setText(DateFormat.format(getString(R.string.full_wday_month_day_no_year), new Date()));
		setAlarm();

		// Loaded from assets on every creation, whether or not the signature is shown.
		Typeface typeface = Typeface.createFromAsset(this.getAssets(), "lee.ttf");
		if (ConfigurationUtils.isSignatureEnable(this)) {
			SharedPreferences sp = getSharedPreferences(ConstantValues.SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			String signatureContent = sp.getString(getString(R.string.signature_content), null);
			int signatureColorInt = sp.getInt(ConstantValues.SIGNATURE_TEXTCOLOR, 0);
			if (signatureContent != null && !signatureContent.trim().equals("")) {
				mSignatureTv.setText(signatureContent);
				mSignatureTv.setTypeface(typeface);
				mSignatureTv.setTextSize(ConfigurationUtils.getSignatureFontSize(this));
				// A stored color of 0, the default when none was saved, is treated as unset, and
				// the layout's text color is kept.
				if (signatureColorInt != 0) {
					mSignatureTv.setTextColor(signatureColorInt);
				}
			} else {
				// INVISIBLE keeps the view's space in the layout. When signatures are disabled,
				// the view is left as the layout defines it.
				mSignatureTv.setVisibility(View.INVISIBLE);
			}
		}
		
		// 龙果分发信息推送
		if (ADUtil.shouldShowPush(this)) {
			LongAdsManager adManager = LongAdsManager.getInstance();
			adManager.receiveAdMessage(this, true, false);
		}
		
	}
	
	@Override
	protected void onResume() {
	
		super.onResume();
		
		// A new player is made on each resume and released in onStop, or in initMediaPlayer when no
		// stop came between, so every showing gets its own.
		initMediaPlayer();
		
        MobclickAgent.onResume(this);  
	}

	@Override
	protected void onPause() {
	
		super.onPause();
		
		MobclickAgent.onPause(this);  
	}
	
	@Override
	protected void onStop() {
	
		super.onStop();

		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}
	
	private void initMediaPlayer() {
		
		// A result of 0 means no sound, which leaves mMediaPlayer null.
		int soundResId = UnlockSoundUtils.chooseSound(WaveViewActivity.this);
		
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (soundResId != 0) {
			mMediaPlayer = MediaPlayer.create(WaveViewActivity.this, soundResId);
		}
	}
	
	private void releaseMediaSource() {
	
		// The 2000 ms delay lets the unlock sound keep playing after finish(). The runnable keeps
		// the player and the field is cleared, so onStop leaves it to this release.
		final MediaPlayer player = mMediaPlayer;
		mMediaPlayer = null;
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				if (player != null) {
					player.release();
				}
			}
		}, 2000);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Returning false without calling super keeps the default back handling, which would
		// finish the activity, from running.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽back按键
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	public void onAttachedToWindow() {
		
		// Set before super so the window already carries the keyguard type when it is attached.
		this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		super.onAttachedToWindow();
	}
	
	private void initComponents() {
		
		mWaveView = (WaveView) findViewById(R.id.wave_view);

		mClock = (DigitalClock) findViewById(R.id.clock);
		mDate = (TextView) findViewById(R.id.date);
		mAlarm = (TextView) findViewById(R.id.alarm_status);
		mSignatureTv = (TextView) findViewById(R.id.signature_text);
	}
	
	private void setAlarm() {
		
		String nextAlarm = getNextAlarm(this); // null -> no alarm set

		if (nextAlarm == null) {
			// INVISIBLE rather than GONE, so the surrounding layout does not shift.
			mAlarm.setVisibility(View.INVISIBLE);
		} else if (nextAlarm.equals("")) {
			mAlarm.setVisibility(View.INVISIBLE);
		} else {
			mAlarm.setVisibility(View.VISIBLE);
			mAlarm.setText(nextAlarm);
		}
	}
	
	/**
	 * Returns null when the system setting is unset or empty; otherwise it returns the time part
	 * that the split below picks out.
	 */
	private String getNextAlarm(Context context) {
		
		String timeString = Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
		String nextAlarm;
		
		if (timeString != null && !TextUtils.isEmpty(timeString)) {
			// drop the weekday, keep the time part
			String[] parts = timeString.split(" ");
			// For example, "Mon 7:30 AM" splits into three parts and becomes "7:30AM" with the
			// space dropped. "Mon 07:30" splits into two and becomes "07:30", and "07:30" stays.
			if (parts.length >= 3) {
				nextAlarm = parts[1] + parts[2];
			} else {
				nextAlarm = parts[parts.length - 1];
			}
		} else {
			nextAlarm = null;
		}
		
		return nextAlarm;
	}
}
