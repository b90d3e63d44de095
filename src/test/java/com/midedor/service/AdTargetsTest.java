/*
 * Runs the ad flow end to end against a local AdServer that serves files from a temporary folder.
 * post writes an ad.json, lets AdManager fetch it and show its notification, and each test then
 * follows what the notification's tap or delete intent, or a later package install, leads to. An
 * app ad's tap downloads the package in the background into MidedorUtils.downloadDir and swaps the
 * ad's notification for progress and then an install offer. A link ad opens its URL and a page ad
 * opens a LongView web page, while AdMessageStore's stage string records each step and
 * AddedPackageStore records the installs the ad led to.
 */
package com.midedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.midedor.service.ad.AdData;
import com.midedor.service.ad.AdManager;
import com.midedor.service.ad.AdMessageStore;
import com.midedor.service.ad.AddedPackageStore;
import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPackageManager;

/** The targets of a tapped or dismissed ad notification, and of an install it led to. */
@RunWith(RobolectricTestRunner.class)
public class AdTargetsTest {

	/**
	 * The folder's root is both the server's document root and the parent of the download
	 * directory.
	 */
	@Rule public TemporaryFolder folder = new TemporaryFolder();
	private Application app;
	private ShadowNotificationManager nm;
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Not there yet, as on a device where nothing was downloaded.
		MidedorUtils.downloadDir = new File(folder.getRoot(), "midedor").getPath();
		app = RuntimeEnvironment.getApplication();
		nm = shadowOf((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE));
		// The package file the app ad points at; its content, APK, is what the download must copy
		// byte for byte.
		Files.write(folder.newFile("game.apk").toPath(), "APK".getBytes());
		// The server listens on 18181, the port every URL in the ad JSON uses, and tearDown stops
		// it after each test so the next test can bind it again.
		server = new AdServer(folder.getRoot(), 18181);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Fetches one ad from the server and posts its notification, as AdManager.loadAd does. */
	private Notification post(String sid, String type, String pkgfile) throws Exception {
		// As the tests show, type 0 is the download ad, 1 the link ad and 3 the page ad; the sid
		// is also folded into pkgmd5, which names the downloaded file, so s1 becomes md5s1.apk.
		Files.write(new File(folder.getRoot(), "ad.json").toPath(), ("{\"status\":\"200\",\"ads\":[{\"sid\":\"" + sid
				+ "\",\"jobid\":\"7\",\"adid\":\"a1\",\"type\":\"" + type + "\",\"title\":\"Game\",\"url\":\"http://127.0.0.1:18181/page\","
				+ "\"pkgname\":\"com.x.game\",\"pkgmd5\":\"md5" + sid + "\",\"pkgpath\":\"http://127.0.0.1:18181/" + pkgfile + "\"}]}").getBytes());
		AdManager am = new AdManager(app);
		am.fetchAds();
		// The ad is shown from the record fetchAds stored, looked up again by sid.
		am.showAd(find(sid));
		// Each test starts with no notifications, so posting must leave exactly one.
		assertEquals(1, nm.size());
		return nm.getAllNotifications().get(0);
	}

	private AdData find(String sid) {
		// Only sid is given as a filter, and it is unique in every test here.
		LinkedHashMap<String, String> filters = new LinkedHashMap<String, String>();
		filters.put("sid", sid);
		return new AdMessageStore(app).findMessage(filters);
	}

	/** Waits for the download thread to hand its result to the main thread; idle() runs it. */
	private static ShadowLooper awaitDownload() throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Waits up to 1000 rounds of 10 ms for the background thread to queue something; if
		// nothing arrives the looper is returned anyway and the caller's asserts fail.
		for (int i = 0; i < 1000 && looper.isIdle(); i++) Thread.sleep(10);
		return looper;
	}

	/**
	 * Hands the broadcast to the receiver the manifest routes it to. Robolectric registers manifest
	 * receivers without their data filters, so it would not deliver a broadcast that has data.
	 */
	private void deliver(Intent intent) throws Exception {
		// The first matching receiver is taken, and newInstance needs its public no-argument
		// constructor.
		String name = app.getPackageManager().queryBroadcastReceivers(intent, 0).get(0).activityInfo.name;
		((BroadcastReceiver) Class.forName(name).newInstance()).onReceive(app, intent);
	}

	@Test
	public void tappedAppAdIsDownloadedThenOffersItsInstall() throws Exception {
		Intent tap = shadowOf(post("s1", "0", "game.apk").contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
		// The id the ad's notification was posted under, which the download's progress then
		// reuses.
		int nid = tap.getIntExtra("nid", 0);
		// Creating the activity from the tap's intent is enough to start the download.
		Robolectric.buildActivity(MainActivity.class, tap).create();
		// The ad's entry gives way to the download's progress, updated as the file comes in.
		ShadowLooper looper = awaitDownload();
		// Before the main thread runs the handed-over result, the entry under nid already shows
		// 100%.
		assertEquals("下载：Game 100%", nm.getNotification(nid).tickerText);
		looper.idle();
		assertEquals("APK", new String(Files.readAllBytes(new File(MidedorUtils.downloadDir, "md5s1.apk").toPath())));
		// Once idled, the progress entry is gone and the install offer is the only notification
		// left.
		assertNull(nm.getNotification(nid));
		assertEquals(1, nm.size());
		assertEquals("恭喜~~应用下载完成，点击立即安装", nm.getAllNotifications().get(0).tickerText);
		// Compared by suffix, since earlier markers in the stage string come before the download
		// steps.
		assertTrue(find("s1").getStage().endsWith("i|c|d|dc|"));
	}

	@Test
	public void linkAdOpensItsUrlAndFailedDownloadOffersToRetry() throws Exception {
		Intent tap = shadowOf(post("s1", "1", "game.apk").contentIntent).getSavedIntent();
		// A link ad's tap starts ACTION_VIEW on the ad's URL and leaves no notification behind.
		Intent view = shadowOf(Robolectric.buildActivity(MainActivity.class, tap).create().get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:18181/page", view.getDataString());
		assertEquals(0, nm.size());
		assertTrue(find("s1").getStage().endsWith("i|c|"));

		// missing.apk does not exist in the folder, so the server cannot serve it and the download
		// fails.
		tap = shadowOf(post("s2", "0", "missing.apk").contentIntent).getSavedIntent();
		Robolectric.buildActivity(MainActivity.class, tap).create();
		awaitDownload().idle();
		// The server keeps each requested path, which shows the download was attempted.
		assertTrue(server.requests.contains("/missing.apk"));
		assertEquals(1, nm.size());
		Notification failed = nm.getAllNotifications().get(0);
		assertEquals("抱歉！应用下载意外中断，请点击重新下载", failed.tickerText);
		// The failed download leaves no partial file behind.
		assertFalse(new File(MidedorUtils.downloadDir, "md5s2.apk").exists());
		// Its tap downloads again.
		Robolectric.buildActivity(MainActivity.class, shadowOf(failed.contentIntent).getSavedIntent()).create();
		awaitDownload().idle();
		// Two requests for the file: the first download and the retry.
		assertEquals(2, server.requests.stream().filter("/missing.apk"::equals).count());
	}

	@Test
	public void pageAdOpensLongView() throws Exception {
		Intent tap = shadowOf(post("s1", "3", "game.apk").contentIntent).getSavedIntent();
		assertEquals(LongView.class.getName(), tap.getComponent().getClassName());
		LongView view = Robolectric.buildActivity(LongView.class, tap).create().get();
		// LongView puts its WebView as the first child of the content frame.
		WebView web = (WebView) ((ViewGroup) view.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://127.0.0.1:18181/page", shadowOf(web).getLastLoadedUrl());
		assertEquals(0, nm.size());
		assertTrue(find("s1").getStage().endsWith("i|c|"));
	}

	@Test
	public void promotedInstallIsRecordedAndDismissalLogged() throws Exception {
		Notification ad = post("s1", "0", "game.apk");
		Intent clear = new Intent(MidedorUtils.clearAction);
		// The clear action resolves to LongReceiver in the manifest, the receiver the delete
		// intent reaches.
		assertEquals(LongReceiver.class.getName(),
				app.getPackageManager().queryBroadcastReceivers(clear, 0).get(0).activityInfo.name);
		// Sending the delete intent acts as the user swiping the notification away.
		ad.deleteIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("[ad notification cleared]")));

		((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).cancelAll();
		// The installed package gets a launcher activity here; the last test leaves it out and
		// still expects the notification.
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		ComponentName main = new ComponentName("com.x.game", "com.x.game.Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		// An unrelated package is installed first and must not be recorded.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x.game")));
		// A fresh store still sees the record, so installs are kept beyond a single store
		// instance.
		AddedPackageStore added = new AddedPackageStore();
		assertTrue(added.isPackageAdded("com.x.game"));
		assertFalse(added.isPackageAdded("com.other"));
		assertTrue(find("s1").getStage().endsWith("i|is|"));
		assertEquals("2", find("s1").getStatus());
		assertEquals(1, nm.size());
		assertEquals("恭喜~应用安装成功", nm.getAllNotifications().get(0).tickerText);
	}

	@Test
	public void installWithoutLauncherIsStillNotified() throws Exception {
		post("s1", "0", "game.apk");
		((NotificationManager) app.getSystemService(app.NOTIFICATION_SERVICE)).cancelAll();
		// Delivered while the package has no launcher activity, and the success notification still
		// appears.
		deliver(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x.game")));
		assertEquals("恭喜~应用安装成功", nm.getAllNotifications().get(0).tickerText);
	}
}
