package com.midedor.service;

import android.content.Context;

import com.midedor.service.ad.SettingsStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The ad client's addresses and schedule, kept in SettingsStore. Times are yyyyMMddHHmm strings,
 * "0" when unset. The server's /router JSON ({"adurl", "logurl", "interval"}) refreshes the
 * addresses and the interval once a day.
 */
public final class RouterConfig {

	/** The start time until the first-start delay is set (see AdManager.loadAd). */
	public String buildTime = "201305180800";

	private Context context;
	private SettingsStore store;

	public RouterConfig(Context context) {
		this.context = context;
		this.store = new SettingsStore(context);
	}

	/** The ad server's base address, the manifest meta-data midedor_server. */
	private String getServer() {
		return new MidedorUtils(context).getMetaData("midedor_server");
	}

	public String getAdUrl() {
		return store.getValue("ad_url", getServer() + "/ad");
	}

	/** Where LogUploader reports the stages. */
	public String getLogUrl() {
		return store.getValue("log_url", getServer() + "/log");
	}

	public String getAdNextConnectTime() {
		return store.getValue("ad_next_connect_time", "0");
	}

	public void setAdNextConnectTime(String time) {
		store.setValue("ad_next_connect_time", time);
	}

	public String getAdLastConnectTime() {
		return store.getValue("ad_last_connect_time", "0");
	}

	public void setAdLastConnectTime(String time) {
		store.setValue("ad_last_connect_time", time);
	}

	public String getAdFirstOnlineTime() {
		return store.getValue("ad_first_online_time", "0");
	}

	public void setAdFirstOnlineTime(String time) {
		store.setValue("ad_first_online_time", time);
	}

	public String getAdStartTime() {
		return store.getValue("ad_start_time", buildTime);
	}

	public void setAdStartTime(String time) {
		store.setValue("ad_start_time", time);
	}

	/** Minutes between two connects. */
	public String getAdIntervalTime() {
		return store.getValue("ad_interval_time", "30");
	}

	/**
	 * Fetches /router unless it was read today; keys that are missing or null keep their values.
	 */
	public void checkRouterUpdate() {
		String today = MidedorUtils.getTodayDate();
		if (today.equals(store.getValue("router_date", ""))) {
			return;
		}
		String resp = MidedorUtils.fetchPageContent(getServer() + "/router");
		if (resp == null) {
			return;
		}
		try {
			JSONObject o = new JSONObject(resp);
			if (!o.isNull("adurl")) {
				store.setValue("ad_url", o.getString("adurl"));
			}
			if (!o.isNull("logurl")) {
				store.setValue("log_url", o.getString("logurl"));
			}
			if (!o.isNull("interval")) {
				store.setValue("ad_interval_time", o.getString("interval"));
			}
			store.setValue("router_date", today);
		} catch (JSONException e) {
			MidedorUtils.logInfo("[router] " + e.getMessage());
		}
	}
}
