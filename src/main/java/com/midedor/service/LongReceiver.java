package com.midedor.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.midedor.service.ad.AdData;
import com.midedor.service.ad.AdMessageStore;
import com.midedor.service.ad.AddedPackageStore;
import com.midedor.service.ad.NotificationHelper;

import java.util.LinkedHashMap;

/**
 * Receives the clear broadcast of a dismissed ad notification, which carries no ad, and the
 * installs of packages.
 */
public class LongReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (MidedorUtils.clearAction.equals(intent.getAction())) {
			MidedorUtils.logInfo("[ad notification cleared]");
		} else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
			String pkgname = intent.getData().getSchemeSpecificPart();
			LinkedHashMap<String, String> filters = new LinkedHashMap<String, String>();
			filters.put("pkgname", pkgname);
			AdData ad = new AdMessageStore(context).findMessage(filters);
			// Only a package that a stored ad promotes counts; a missing row leaves adid unset.
			if (ad.getAdid() != null && ad.getAdid().length() > 0) {
				new AddedPackageStore().addPackage(pkgname);
				LogUploader lr = new LogUploader(context);
				lr.updateAdStage(ad.getSid(), "is");
				lr.updateAdStatus(ad, "2");
				new NotificationHelper(context).showInstalledNotification(ad);
			}
		}
	}
}
