package com.midedor.service;

import android.content.Context;

import com.midedor.service.ad.SettingsStore;

/**
 * The ad debug mode, set by LongAdsManager.receiveAdMessage.
 */
public final class UserManager {

	static final String AD_DEBUG = "ad_debug";

	private Context context;

	public UserManager(Context context) {
		this.context = context;
	}

	/** In debug mode AdManager.loadAd skips the first-start delay and the next-connect wait. */
	public boolean isAdDebug() {
		return "1".equals(new SettingsStore(context).getValue(AD_DEBUG, "0"));
	}
}
