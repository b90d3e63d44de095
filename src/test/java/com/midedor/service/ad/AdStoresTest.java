/*
 * Inserts rows straight into midedor_ad and checks AdMessageStore's single, list and presence
 * lookups and its list of today's jobs. It also checks that SettingsStore overwrites a key and
 * that AddedPackageStore records names only while external storage is mounted.
 */
package com.midedor.service.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.os.Environment;

import com.midedor.service.LongDbHelper;
import com.midedor.service.MidedorUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The ad, setting and installed-package stores, and how AdMessageStore builds its where clause. */
@RunWith(RobolectricTestRunner.class)
public class AdStoresTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Takes the arguments as key, value pairs in order; an odd count throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static LinkedHashMap<String, String> where(String... kv) {
		LinkedHashMap<String, String> m = new LinkedHashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	@Test
	public void adMessageStore() {
		LongDbHelper dbh = new LongDbHelper(app, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
		String today = MidedorUtils.getTodayDate();
		// create_time is the row index, so later rows count as newer.
		String[][] rows = {{"a", "1", "i|", today}, {"b", "9", "i|c|", today}, {"c", "9", "i|", today},
				{"d", "5", "c|", today}, {"e", "3", "i|", "20000101"}, {"f", "11", "i|", today}};
		for (int i = 0; i < rows.length; i++) {
			ContentValues v = new ContentValues();
			v.put("sid", rows[i][0]);
			v.put("adid", "ad" + rows[i][0]);
			v.put("jobid", rows[i][1]);
			v.put("stage", rows[i][2]);
			v.put("create_date", rows[i][3]);
			v.put("create_time", i);
			dbh.getWritableDatabase().insert("midedor_ad", null, v);
		}
		dbh.close();
		AdMessageStore ms = new AdMessageStore(app);
		assertEquals("b", ms.findMessage(where("sid", "b", "jobid", "9")).getSid());
		// jobid 9 alone matches b and c, and c, the newer row, is returned.
		assertEquals("c", ms.findMessage(where("jobid", "9")).getSid());
		// With no match a record with null fields comes back, not null.
		assertNull(ms.findMessage(where("sid", "b", "jobid", "7")).getAdid());
		List<AdData> nine = ms.queryMessages(where("jobid", "9"));
		assertEquals(2, nine.size());
		// Rows come newest first: c, inserted after b, leads.
		assertEquals("c", nine.get(0).getSid());
		assertEquals("b", nine.get(1).getSid());
		assertTrue(ms.queryMessages(where("sid", "zz")).isEmpty());
		assertTrue(ms.hasMessage("a"));
		assertFalse(ms.hasMessage("zz"));
		// The expected value lists 9 once and leaves out e, dated 20000101, and d, the only row
		// whose stage lacks "i|".
		assertEquals("11,9,1", ms.getTodayJobs());
	}

	@Test
	public void settingsStoreReplacesTheValue() {
		SettingsStore ss = new SettingsStore(app);
		assertEquals("d", ss.getValue("k", "d"));
		ss.setValue("k", "1");
		ss.setValue("k", "2");
		assertEquals("2", ss.getValue("k", "d"));
	}

	@Test
	public void addedPackageStore() throws Exception {
		MidedorUtils.downloadDir = tmp.getRoot().getPath();
		// External storage is not yet mounted here, so nothing is recorded.
		assertFalse(new AddedPackageStore().addPackage("a.b"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AddedPackageStore aps = new AddedPackageStore();
		assertFalse(aps.addPackage(""));
		assertTrue(aps.addPackage("a.b"));
		assertTrue(aps.addPackage("c.d"));
		// Each name is written followed by a comma.
		assertEquals("a.b,c.d,", aps.readAddedPackages());
		assertTrue(aps.isPackageAdded("a.b") && aps.isPackageAdded("c.d"));
		// Only whole names match, so "a" is not found inside "a.b".
		assertFalse(aps.isPackageAdded("a"));
	}
}
