package com.midedor.service;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.midedor.service.ad.AdData;
import com.midedor.service.ad.NotificationHelper;

/**
 * Opened by a tapped ad notification of type "3": shows the ad's page (its url) in a WebView.
 */
public class LongView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdData ad = (AdData) getIntent().getSerializableExtra("ad");
		new NotificationHelper(this).cancelNotificationById(getIntent().getIntExtra("nid", 0));
		new LogUploader(this).updateAdStage(ad.getSid(), "c");
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(ad.getUrl());
	}
}
