/*
 * Drives LongAdsManager.receiveAdMessage against a local AdServer on port 18181, then checks
 * stored ads, posted notifications and the request URIs. Each test writes the JSON answers into
 * the folder "www". setUp points MidedorUtils.downloadDir at a temporary folder and serves "log"
 * as "ok". tearDown stops the server so the next test can bind the same port. load joins the
 * "midedor-ad" threads so that assertions run after the background load.
 */
package com.midedor.service.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adserver.AdServer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.midedor.service.LongAdsManager;
import com.midedor.service.MidedorUtils;
import com.midedor.service.RouterConfig;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Ad loads as the app starts them, against the stand-in server: delay, fetch, show and report. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();
	private AdServer server;

	@Before
	public void setUp() throws Exception {
		server = new AdServer(tmp.newFolder("www"), 18181);
		MidedorUtils.downloadDir = tmp.newFolder("dl").getPath();
		serve("log", "ok");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String name, String body) throws Exception {
		Files.write(new File(tmp.getRoot(), "www/" + name).toPath(), body.getBytes("UTF-8"));
	}

	/**
	 * The more text is spliced in unquoted, so it must be valid JSON members; adid is "a" plus the
	 * sid.
	 */
	private static String ad(String sid, String jobid, String more) {
		return "{\"sid\":\"" + sid + "\",\"jobid\":\"" + jobid + "\",\"adid\":\"a" + sid + "\"," + more + "}";
	}

	/** As MainSettings does, then waits for the load to end. */
	private void load(boolean debug) throws InterruptedException {
		LongAdsManager.getInstance().receiveAdMessage(app, true, debug);
		// Joins every thread named "midedor-ad" in the current snapshot; with none, it returns at
		// once.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("midedor-ad")) {
				t.join();
			}
		}
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private int requests(String prefix) {
		int n = 0;
		// Iterates a copy because server threads append to the synchronized list while this
		// counts.
		for (String r : new ArrayList<String>(server.requests)) {
			n += r.startsWith(prefix) ? 1 : 0;
		}
		return n;
	}

	private static AdData find(String sid) {
		LinkedHashMap<String, String> where = new LinkedHashMap<String, String>();
		where.put("sid", sid);
		return new AdMessageStore(RuntimeEnvironment.getApplication()).findMessage(where);
	}

	@Test
	public void debugLoadStoresTwoAdsAndShowsOnePerLoad() throws Exception {
		// router.json's adurl points the debug load at /push, so the ads come from push.json.
		serve("router.json", "{\"adurl\":\"http://127.0.0.1:18181/push\"}");
		serve("push.json", "{\"status\":\"200\",\"ads\":[" + ad("s1", "1", "\"title\":\"t\",\"contenttitle\":\"One\",\"contenttext\":\"first\"")
				+ "," + ad("s2", "1000", "\"title\":\"t\",\"contenttitle\":\"Two\",\"contenttext\":\"second\"") + "]}");
		load(true);
		AdMessageStore ms = new AdMessageStore(app);
		assertTrue(ms.hasMessage("s1") && ms.hasMessage("s2"));
		assertEquals(1, notifications().size());
		Notification n = notifications().get(0);
		// Which of the two ads is shown first is not fixed, so the shown one is identified by its
		// title.
		String shown = n.extras.getCharSequence(Notification.EXTRA_TITLE).equals("One") ? "s1" : "s2";
		String other = shown.equals("s1") ? "s2" : "s1";
		assertTrue(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith(shown.equals("s1") ? "first" : "second"));
		assertEquals("1", find(shown).getStatus());
		assertEquals("0", find(other).getStatus());
		assertEquals(1, requests("/push?"));
		assertTrue(server.requests.toString().contains("sid=" + shown + "&stage=i"));

		// The second load shows the other stored ad without fetching again: still one /push
		// request and no /ad request.
		load(true);
		assertEquals(2, notifications().size());
		assertEquals("1", find(other).getStatus());
		assertTrue(server.requests.toString().contains("sid=" + other + "&stage=i"));
		assertEquals(1, requests("/push?"));
		assertEquals(0, requests("/ad?"));
	}

	@Test
	public void firstLoadOnlyDelaysAndA201AnswerPostponesTheNextConnect() throws Exception {
		serve("ad.json", "{\"status\":\"201\",\"reqtime\":\"120\",\"msg\":\"busy\"}");
		// Fixed-width yyyyMMddHHmm strings compare in the same order as the times they format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		RouterConfig cfg = new RouterConfig(app);
		long t0 = System.currentTimeMillis();
		// The first non-debug load sends nothing and only sets the start time at least an hour
		// (3600000 ms) ahead.
		load(false);
		assertTrue(server.requests.isEmpty());
		assertTrue(cfg.getAdStartTime().compareTo(sdf.format(t0 + 3600000)) >= 0);
		assertEquals(cfg.getAdStartTime(), cfg.getAdNextConnectTime());

		// A next-connect time in the past lets the second load connect.
		cfg.setAdNextConnectTime("201301010000");
		t0 = System.currentTimeMillis();
		load(false);
		long t1 = System.currentTimeMillis();
		assertEquals(1, requests("/ad?"));
		assertTrue(server.requests.toString().contains("debug=0"));
		String next = cfg.getAdNextConnectTime();
		// reqtime "120" is expected to push the next connect 120 minutes (7200000 ms) on; t0 and
		// t1 bound the unknown moment of the answer.
		assertTrue(next.compareTo(sdf.format(t0 + 7200000)) >= 0 && next.compareTo(sdf.format(t1 + 7200000)) <= 0);
		// The third load comes before that time, so the /ad count stays 1.
		load(false);
		assertEquals(1, requests("/ad?"));
	}

	@Test
	public void installedOrAddedPackageIsStoredAsInstalledAndNotShown() throws Exception {
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.x.inst";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		shadowOf(app.getPackageManager()).installPackage(pi);
		// AddedPackageStore only records packages while external storage is mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		new AddedPackageStore().addPackage("com.x.added");
		serve("ad.json", "{\"status\":\"200\",\"ads\":[" + ad("s1", "1", "\"title\":\"t\",\"pkgname\":\"com.x.inst\"")
				+ "," + ad("s2", "2", "\"title\":\"t\",\"pkgname\":\"com.x.added\"") + "]}");
		load(true);
		// Both ads are stored as status "2" with stage "hi|" and reported with stage=hi, and
		// neither is shown.
		assertTrue(notifications().isEmpty());
		for (String sid : new String[]{"s1", "s2"}) {
			assertEquals("2", find(sid).getStatus());
			assertEquals("hi|", find(sid).getStage());
			assertTrue(server.requests.toString().contains("sid=" + sid + "&stage=hi"));
		}
	}

	@Test
	public void adJsonWithMissingOrNullKeys() throws Exception {
		// p1 has no title, p2 has null keys, and a second p2 comes with jobid 3.
		serve("ad.json", "{\"status\":\"200\",\"ads\":[" + ad("p1", "1", "\"contenttitle\":\"no title\"")
				+ "," + ad("p2", "2", "\"title\":\"T\",\"type\":null,\"contenttpl\":null,\"image\":null")
				+ "," + ad("p2", "3", "\"title\":\"again\"") + "]}");
		load(true);
		// p1 is dropped, and null type and contenttpl become "0" while the null image stays null.
		assertFalse(new AdMessageStore(app).hasMessage("p1"));
		AdData p2 = find("p2");
		assertEquals("T", p2.getTitle());
		// The later p2 neither replaces nor duplicates the first: jobid stays "2" and one row
		// remains.
		assertEquals("2", p2.getJobid());
		assertEquals("0", p2.getType());
		assertEquals("0", p2.getContenttpl());
		assertEquals(null, p2.getImage());
		LinkedHashMap<String, String> where = new LinkedHashMap<String, String>();
		where.put("sid", "p2");
		assertEquals(1, new AdMessageStore(app).queryMessages(where).size());
		assertEquals(1, notifications().size());
	}
}
