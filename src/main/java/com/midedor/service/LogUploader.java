package com.midedor.service;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midedor.service.ad.AdData;

import java.util.LinkedHashMap;

/**
 * Records the stages of the ads ("i" shown, "hi" already installed...) and reports them to the
 * server's log address.
 */
public final class LogUploader {

	private Context context;

	public LogUploader(Context context) {
		this.context = context;
	}

	private LongDbHelper helper() {
		return new LongDbHelper(context, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
	}

	/** Appends "stage|" to the ad's stage column and keeps the stage to report. */
	public void updateAdStage(String sid, String stage) {
		LongDbHelper dbh = helper();
		SQLiteDatabase db = dbh.getWritableDatabase();
		db.execSQL("UPDATE midedor_ad SET stage = IFNULL(stage, '') || ? WHERE sid = ?", new Object[]{stage + "|", sid});
		ContentValues values = new ContentValues();
		values.put("sid", sid);
		values.put("stage", stage);
		db.insert("midedor_log", null, values);
		dbh.close();
		MidedorUtils.logDebug("[stage]:" + sid + "," + stage);
	}

	public void updateAdStatus(AdData ad, String status) {
		update("midedor_ad", "status", status, "sid = ?", ad.getSid());
	}

	/**
	 * Ends the pending status "0" of the ads shown or installed: "2" when the stage holds "hi|"
	 * (already installed), else "1" when it holds "i|" (shown).
	 */
	public void processCompletedAds() {
		update("midedor_ad", "status", "2", "status = ? AND stage LIKE ?", "0", "%hi|%");
		update("midedor_ad", "status", "1", "status = ? AND stage LIKE ?", "0", "%i|%");
	}

	/** Reports each recorded stage as GET log?longid=..&sid=..&stage=..; marks those answered sent. */
	public void sendPendingLogs() {
		LongDbHelper dbh = helper();
		Cursor c = dbh.getReadableDatabase().query("midedor_log", new String[]{"_id", "sid", "stage"}, "sent = ?",
				new String[]{"0"}, null, null, "_id");
		String url = new RouterConfig(context).getLogUrl();
		String longid = LongAdsManager.getInstance().getLongId(context);
		while (c.moveToNext()) {
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("longid", longid);
			params.put("sid", c.getString(1));
			params.put("stage", c.getString(2));
			if (MidedorUtils.fetchPageContent(MidedorUtils.appendParams(url, params)) != null) {
				update("midedor_log", "sent", "1", "_id = ?", c.getString(0));
			}
		}
		c.close();
		dbh.close();
	}

	/** Drops the stages already reported. */
	public void clearOldLogs() {
		LongDbHelper dbh = helper();
		dbh.getWritableDatabase().delete("midedor_log", "sent = ?", new String[]{"1"});
		dbh.close();
	}

	private void update(String table, String column, String value, String where, String... args) {
		LongDbHelper dbh = helper();
		ContentValues values = new ContentValues();
		values.put(column, value);
		dbh.getWritableDatabase().update(table, values, where, args);
		dbh.close();
	}
}
