package com.midedor.service;

import android.content.Context;

import com.midedor.service.ad.AdManager;
import com.midedor.service.ad.SettingsStore;

import java.util.UUID;

/**
 * Entry point of the ad client for the app.
 */
public final class LongAdsManager {

	private static LongAdsManager instance;

	public static synchronized LongAdsManager getInstance() {
		if (instance == null) {
			instance = new LongAdsManager();
		}
		return instance;
	}

	/**
	 * Stores the debug mode (UserManager.isAdDebug) and runs AdManager.loadAd on a new thread.
	 * The app always passes receive true.
	 */
	public void receiveAdMessage(Context context, boolean receive, boolean debug) {
		final Context app = context.getApplicationContext();
		new SettingsStore(app).setValue(UserManager.AD_DEBUG, debug ? "1" : "0");
		new Thread("midedor-ad") {
			@Override
			public void run() {
				new AdManager(app).loadAd();
			}
		}.start();
	}

	/** This install's own id, made on first use and kept in SettingsStore. */
	public synchronized String getLongId(Context context) {
		SettingsStore store = new SettingsStore(context);
		String id = store.getValue("longid", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString();
			store.setValue("longid", id);
		}
		return id;
	}

	/** The notification icon for ads; 0: none configured. */
	public int getAdIcon() {
		return 0;
	}
}
