/*
 * Shows the current time twice, in a background and a foreground TextView, with an AM/PM label
 * only in 12-hour mode. onFinishInflate binds the three views and fills them once. While attached,
 * a receiver for minute ticks, time changes and time-zone changes redraws the time, and an
 * observer on the system next-alarm setting forwards each change to the listener. Every redraw
 * also calls onTimeUpdate, so the listener hears of each refresh.
 */
package com.lee.wavelockscreen.wave;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lee.wavelockscreen.R;

import java.util.Calendar;

/**
 * The lock screen clock. It shows the time in 12 or 24 hours as the system is set and keeps it
 * current while attached, reporting each update and each next-alarm change to its listener.
 */
public class DigitalClock extends LinearLayout {

	public interface OnTimeUpdateListener {
		void onTimeUpdate();
		void onAlarmChanged();
	}

	private TextView mTimeBackground;
	private TextView mTimeForeground;
	private TextView mAmPm;
	private OnTimeUpdateListener mListener;

	private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			updateTime();
		}
	};

	/**
	 * A Handler built with no arguments uses the looper of the thread creating the view, so
	 * onChange runs on that thread.
	 */
	private final ContentObserver mAlarmObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			if (mListener != null) {
				mListener.onAlarmChanged();
			}
		}
	};

	public DigitalClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTimeUpdateListener(OnTimeUpdateListener listener) {
		mListener = listener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mTimeBackground = (TextView) findViewById(R.id.timeDisplayBackground);
		mTimeForeground = (TextView) findViewById(R.id.timeDisplayForeground);
		mAmPm = (TextView) findViewById(R.id.am_pm);
		// If no listener has been set yet, this first fill happens without a callback.
		updateTime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		getContext().registerReceiver(mTimeReceiver, filter);
		getContext().getContentResolver().registerContentObserver(
				Settings.System.getUriFor(Settings.System.NEXT_ALARM_FORMATTED), false, mAlarmObserver);
		// TIME_TICK arrives only at minute boundaries, so the text is refreshed here to cover the
		// time spent detached.
		updateTime();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Undoes both registrations made in onAttachedToWindow; otherwise the context keeps the
		// receiver and observer.
		getContext().unregisterReceiver(mTimeReceiver);
		getContext().getContentResolver().unregisterContentObserver(mAlarmObserver);
	}

	private void updateTime() {
		Calendar now = Calendar.getInstance();
		boolean is24 = DateFormat.is24HourFormat(getContext());
		// At 21:05, for example, 24-hour mode shows "21:05", while 12-hour mode shows "9:05" and
		// puts "PM" in the label.
		CharSequence time = DateFormat.format(is24 ? "kk:mm" : "h:mm", now);
		mTimeBackground.setText(time);
		mTimeForeground.setText(time);
		// In 24-hour mode the label is emptied and also set GONE, so it takes no space in the
		// layout.
		mAmPm.setText(is24 ? "" : DateFormat.format("a", now));
		mAmPm.setVisibility(is24 ? View.GONE : View.VISIBLE);
		if (mListener != null) {
			mListener.onTimeUpdate();
		}
	}
}
