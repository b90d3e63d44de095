/*
 * Seeds three ad rows straight into the database with status "0", runs LogUploader's stage updates
 * and its completion pass, then checks each row's stored stage and status and the requests its log
 * sending makes to a local AdServer. AdServer keeps every request URI, so the size of that list
 * counts the sends; the "log" file it answers with is written only between the first and second
 * rounds.
 */
package com.midedor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import adserver.AdServer;

import android.app.Application;
import android.content.ContentValues;

import com.midedor.service.ad.AdData;
import com.midedor.service.ad.AdMessageStore;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedHashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stage strings, the end of the pending status, and the reports. */
@RunWith(RobolectricTestRunner.class)
public class LogUploaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Returns stage and status joined, so "i|hi|2" reads as stage "i|hi|" with status "2".
	 */
	private String ad(String sid) {
		LinkedHashMap<String, String> where = new LinkedHashMap<String, String>();
		where.put("sid", sid);
		AdData a = new AdMessageStore(app).findMessage(where);
		return a.getStage() + a.getStatus();
	}

	@Test
	public void stagesStatusesAndReports() throws Exception {
		LongDbHelper dbh = new LongDbHelper(app, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
		for (String sid : new String[]{"s", "t", "u"}) {
			ContentValues v = new ContentValues();
			v.put("sid", sid);
			v.put("status", "0");
			dbh.getWritableDatabase().insert("midedor_ad", null, v);
		}
		// The helper is closed before LogUploader opens the same database.
		dbh.close();
		LogUploader lu = new LogUploader(app);
		// Row s gets two stages, t only "i", u only "c"; the assertions expect each stage kept
		// with a trailing "|".
		lu.updateAdStage("s", "i");
		lu.updateAdStage("s", "hi");
		lu.updateAdStage("t", "i");
		lu.updateAdStage("u", "c");
		// The expected statuses are 2 for s, which reached "hi", 1 for t with "i" only, and 0 for
		// u with "c" only.
		lu.processCompletedAds();
		assertEquals("i|hi|2", ad("s"));
		assertEquals("i|1", ad("t"));
		assertEquals("c|0", ad("u"));

		AdServer server = new AdServer(tmp.getRoot(), 18181);
		try {
			lu.sendPendingLogs();
			lu.clearOldLogs();
			// No "log" file exists yet, so each of these four requests gets an empty 404 answer.
			assertEquals(4, server.requests.size());
			assertTrue(server.requests.get(1).endsWith("&sid=s&stage=hi"));
			Files.write(new File(tmp.getRoot(), "log").toPath(), "ok".getBytes());
			lu.sendPendingLogs();
			lu.clearOldLogs();
			lu.sendPendingLogs();
			// The two later rounds add four requests in all.
			assertEquals(8, server.requests.size());
		} finally {
			server.stop();
		}
	}
}
