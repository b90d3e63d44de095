/*
 * Reads and writes string settings by key in a SQLite table. Each call opens a new LongDbHelper
 * and closes it before returning, so no connection is held between calls.
 */
package com.midedor.service.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midedor.service.LongDbHelper;
import com.midedor.service.MidedorUtils;

/**
 * Key/value settings kept in the midedor_setting table.
 */
public final class SettingsStore {

    private static String tbName = "midedor_setting";
    private static String tbKey = "key";
    private static String tbValue = "value";

    private Context context = null;

    public SettingsStore(Context context) {
        this.context = context;
    }

    public final String getValue(String key, String defaultValue) {
        LongDbHelper dbh = new LongDbHelper(context,
                LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
        SQLiteDatabase sqld = dbh.getWritableDatabase();
        // Parameter binding with "key=?" passes the key as data. Only the first matching row is
        // read, and when no row matches, the caller's default comes back unchanged.
        Cursor cursor = sqld.query(tbName, null, tbKey + "=?",
                new String[]{key}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            defaultValue = cursor.getString(cursor.getColumnIndexOrThrow(tbValue));
        }
        cursor.close();
        dbh.close();
        sqld.close();
        MidedorUtils.logDebug("[getValue]:" + key + "," + defaultValue);
        return defaultValue;
    }

    public final void setValue(String key, String value) {
        MidedorUtils.logDebug("[setValue]:" + key + "," + value);
        LongDbHelper dbh = new LongDbHelper(context,
                LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
        SQLiteDatabase sqld = dbh.getWritableDatabase();
        ContentValues ctv = new ContentValues();
        ctv.clear();
        ctv.put(tbKey, key);
        ctv.put(tbValue, value);
        // replace inserts the row. Under SQLite REPLACE semantics, a row that conflicts on a
        // unique column is deleted first, so setting an existing key overwrites it only if the
        // table makes key unique.
        sqld.replace(tbName, null, ctv);
        dbh.close();
        sqld.close();
    }
}
