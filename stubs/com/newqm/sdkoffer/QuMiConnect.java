package com.newqm.sdkoffer;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad service's client, which no registry serves. It connects to nothing.
 */
public class QuMiConnect {

	public static void ConnectQuMi(Context context, String appId, String appSecret) {
		Log.d("QuMiConnect", "ConnectQuMi " + appId);
	}
}
