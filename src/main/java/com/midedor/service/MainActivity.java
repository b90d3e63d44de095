package com.midedor.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.midedor.service.ad.AdData;
import com.midedor.service.ad.NotificationHelper;

/**
 * Opened by a tapped ad notification of type "0" to "2". It cancels that notification, records the
 * click, then downloads an app ad or opens the url of a link ad, and closes at once.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdData ad = (AdData) getIntent().getSerializableExtra("ad");
		int nid = getIntent().getIntExtra("nid", 0);
		new NotificationHelper(this).cancelNotificationById(nid);
		new LogUploader(this).updateAdStage(ad.getSid(), "c");
		if (ad.getType().equals("0")) {
			download(ad, nid);
		} else {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getUrl())));
		}
		finish();
	}

	/**
	 * Saves the package as downloadDir/<pkgmd5>.apk, the file showInstallNotification points at.
	 * The progress entry takes the tapped notification's id and is updated with each new percent;
	 * the result is handled back on the main thread, where the progress entry is removed and the
	 * install one posted, or on failure the download-failed one.
	 */
	private void download(final AdData ad, final int nid) {
		final NotificationHelper nh = new NotificationHelper(getApplicationContext());
		final LogUploader lr = new LogUploader(getApplicationContext());
		final Handler handler = new Handler();
		nh.showProgressNotification(ad.getTitle(), 0, nid);
		lr.updateAdStage(ad.getSid(), "d");
		new Thread() {
			@Override
			public void run() {
				final String name = MidedorUtils.downloadFile(ad.getPkgpath(), ad.getPkgmd5() + ".apk",
						new MidedorUtils.ProgressListener() {
							@Override
							public void onProgress(int percent) {
								nh.showProgressNotification(ad.getTitle(), percent, nid);
							}
						});
				handler.post(new Runnable() {
					@Override
					public void run() {
						nh.cancelNotificationById(nid);
						if (name != null) {
							lr.updateAdStage(ad.getSid(), "dc");
							nh.showInstallNotification(ad);
						} else {
							nh.showDownloadFailedNotification(ad);
						}
					}
				});
			}
		}.start();
	}
}
