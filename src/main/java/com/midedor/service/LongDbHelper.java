package com.midedor.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ad client's database: midedor_ad (the ads AdManager.saveAds stores), midedor_setting
 * (SettingsStore; key is unique so replace overwrites) and midedor_log (stages LogUploader has
 * yet to report, sent 1 once reported).
 */
public class LongDbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "midedor.db";
	public static final int DB_VERSION = 1;

	public LongDbHelper(Context context, String name, CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE midedor_ad (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, jobid TEXT, adid TEXT,"
				+ " type TEXT, sound TEXT, vibrate TEXT, light TEXT, sendtime TEXT, tickertext TEXT, contenttpl TEXT,"
				+ " url TEXT, image TEXT, video TEXT, icon TEXT, contenttitle TEXT, contenttext TEXT, title TEXT,"
				+ " content TEXT, contenturl TEXT, contentcode TEXT, pkgname TEXT, pkgmd5 TEXT, pkgpath TEXT,"
				+ " namepush TEXT, stage TEXT, status TEXT, create_time INTEGER, create_date TEXT)");
		db.execSQL("CREATE TABLE midedor_setting (key TEXT UNIQUE, value TEXT)");
		db.execSQL("CREATE TABLE midedor_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, sid TEXT, stage TEXT,"
				+ " sent INTEGER DEFAULT 0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists: nothing to upgrade.
	}
}
