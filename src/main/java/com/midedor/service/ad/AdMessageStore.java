/*
 * Reads and deletes advertisement message rows in the midedor_ad SQLite table through
 * LongDbHelper. Each database method opens its own helper and writable database, builds a WHERE
 * clause from the keys of a LinkedHashMap joined with AND and binds the map's values, sorts by
 * create_time newest first, copies columns into AdData objects, then closes everything.
 * findMessage keeps only the newest matching row, while queryMessages returns every match.
 * hasMessage and getTodayJobs are built on these two queries. The only state kept between calls is
 * the Context used to open the helper.
 */
package com.midedor.service.ad;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.midedor.service.LongDbHelper;
import com.midedor.service.MidedorUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 广告内容管理
 */
public final class AdMessageStore {

    private static final String MODE_0 = "0";

    private static final String FLAG_1 = "1";

    private static final String COLUMN_SENDTIME = "sendtime";

    private static final String STATE_1 = "1";

    private static final String COLUMN_VIBRATE = "vibrate";

    private static final String FLAG_0 = "0";

    private static final String TAG_E = "e";

    private static final String TOGGLE_0 = "0";

    private static final String COLUMN_STATUS = "status";

    private static final String SWITCH_0 = "0";

    private static final String COLUMN_TYPE = "type";

    private static final String COLUMN_PKGPATH = "pkgpath";

    private static final String COLUMN_CONTENTTITLE = "contenttitle";

    private static final String COLUMN_IMAGE = "image";

    private static final String COLUMN_NAMEPUSH = "namepush";

    private static final String COLUMN_CONTENTTPL = "contenttpl";

    private static final String COLUMN_URL = "url";

    private static final String KIND_0 = "0";

    private static final String COLUMN_ICON = "icon";

    private static final String MODE_1 = "1";

    private static final String TAG_P = "p";

    private static final String FLAG_2 = "2";

    private static final String COLUMN_CONTENTCODE = "contentcode";

    private static final String KIND_1 = "1";

    private static final String CODE_1 = "1";

    /**
     * Sort key for both queries. Ordering by it descending makes the first cursor row the newest
     * record.
     */
    private static final String COLUMN_CREATE_TIME = "create_time";

    private static final String COLUMN_JOBID = "jobid";

    private static final String COLUMN_TITLE = "title";

    private static final String COLUMN_CONTENTTEXT = "contenttext";

    private static final String TAG_DC = "dc";

    private static final String TAG_D = "d";

    private static final String TAG_IS = "is";

    private static final String STATE_2 = "2";

    private static final String SWITCH_1 = "1";

    private static final String COLUMN_CONTENTURL = "contenturl";

    /**
     * Joined with "|" in getTodayJobs to form the substring searched for in each row's stage
     * value.
     */
    private static final String TAG_I = "i";

    private static final String TAG_C = "c";

    /**
     * getTodayJobs matches this column by plain string equality against
     * MidedorUtils.getTodayDate(), so stored values must use exactly that format.
     */
    private static final String COLUMN_CREATE_DATE = "create_date";

    private static final String KIND_2 = "2";

    private static final String TAG_VE = "ve";

    private static final String TAG_VS = "vs";

    private static final String STATE_0 = "0";

    private static final String KIND_3 = "3";

    private static final String LEVEL_0 = "0";

    /**
     * Key used by hasMessage to look a row up and by removeMessage to delete rows.
     */
    private static final String COLUMN_SID = "sid";

    private static final String LEVEL_1 = "1";

    private static final String COLUMN_VIDEO = "video";

    private static final String TAG_PC = "pc";

    private static final String TAG_HI = "hi";

    private static final String FLAG_3 = "3";

    private static final String COLUMN_CONTENT = "content";

    private static final String COLUMN_TICKERTEXT = "tickertext";

    private static final String TABLE_NAME = "midedor_ad";

    private static final String COLUMN_LIGHT = "light";

    private static final String TOGGLE_1 = "1";

    private static final String CODE_0 = "0";

    private static final String COLUMN_PKGMD5 = "pkgmd5";

    private static final String COLUMN_PKGNAME = "pkgname";

    private static final String COLUMN_STAGE = "stage";

    private static final String COLUMN_SOUND = "sound";

    /**
     * hasMessage treats a non-empty value in this column as proof that a row was found.
     */
    private static final String COLUMN_ADID = "adid";

    /**
     * Passed to every LongDbHelper these methods create. It is set by the constructor and can only
     * be replaced through setContext.
     */
    private Context context;

    /**
     * 默认构造函数
     * @param context 上下文
     */
    public AdMessageStore(Context context) {
        super();
        this.context = context;
    }

    /**
     * 设置上下文
     * @param context 上下文
     */
    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * 删除消息
     * @param sid 消息ID
     * @return boolean 始终返回 false
     */
    private boolean removeMessage(String sid) {
        // Opens a fresh helper and connection for this call only, so no database handle is shared
        // with the other methods.
        LongDbHelper dbHelper = new LongDbHelper(this.context, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Deletes every row whose sid equals the argument, not just one, because sid is bound into
        // the WHERE clause with no limit.
        db.delete(AdMessageStore.TABLE_NAME, AdMessageStore.COLUMN_SID + " = ?", new String[] { sid });
        dbHelper.close();
        db.close();
        MidedorUtils.logDebug("remove message:" + sid);        
	    return false;
	}

    /**
     * 查询广告数据
     * @param data 查询条件
     * @return AdData 广告数据
     */
    public AdData findMessage(LinkedHashMap<String, String> data) {
        // The WHERE text and the bound values are built in the same loop over the key set.
        // LinkedHashMap iterates in insertion order, which keeps each "?" lined up with its value.
        String where = "";
        ArrayList<String> values = new ArrayList<String>();
        Iterator iter = data.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            values.add(data.get(key));
            where += " " + key + "=?" + " AND";
        }
        where = where.substring(0, where.length() - 3);
        String[] params = new String[values.size()];
        params = values.toArray(params);
        LongDbHelper dbHelper = new LongDbHelper(this.context, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Keys go into the SQL text as they are, and only the values are bound as parameters.
        // Passing null for the columns selects every column of the table.
        Cursor cursor = db.query(AdMessageStore.TABLE_NAME, null
                , where, params, null, null
                , AdMessageStore.COLUMN_CREATE_TIME + " DESC");
        // When no row matches, this object is returned without any setter having been called.
        // hasMessage relies on that to detect absence.
        AdData object = new AdData();
        // Only the first row, which is the one with the latest create_time, is copied. Any further
        // matches are ignored.
        if (cursor != null && cursor.moveToFirst()) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the table lacks any of
            // these columns.
            int sidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SID); 
            int jobidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_JOBID);
            int adidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_ADID);
            int typeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TYPE);
            int soundIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SOUND);
            int vibrateIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_VIBRATE);
            int lightIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_LIGHT);
            int sendtimeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SENDTIME);
            int tickertextIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TICKERTEXT);
            int contenttplIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTPL);
            int urlIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_URL);
            int imageIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_IMAGE);
            int videoIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_VIDEO);
            int iconIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_ICON);
            int contenttitleIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTITLE);
            int contenttextIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTEXT);
            int titleIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TITLE);
            int contentIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENT);
            int contenturlIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTURL);
            int contentcodeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTCODE);
            int pkgnameIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGNAME);
            int pkgmd5Index = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGMD5);
            int pkgpathIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGPATH);
            int stageIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_STAGE);
            int statusIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_STATUS);
            // namepush is read here but not in queryMessages, so only AdData objects from
            // findMessage have it filled in.
            int namepushIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_NAMEPUSH);
            object.setSid(cursor.getString(sidIndex));
            object.setJobid(cursor.getString(jobidIndex));
            object.setAdid(cursor.getString(adidIndex));
            object.setType(cursor.getString(typeIndex));
            object.setSound(cursor.getString(soundIndex));
            object.setVibrate(cursor.getString(vibrateIndex));
            object.setLight(cursor.getString(lightIndex));
            object.setSendtime(cursor.getString(sendtimeIndex));
            object.setTickertext(cursor.getString(tickertextIndex));
            object.setContenttpl(cursor.getString(contenttplIndex));
            object.setUrl(cursor.getString(urlIndex));
            object.setImage(cursor.getString(imageIndex));
            object.setVideo(cursor.getString(videoIndex));
            object.setIcon(cursor.getString(iconIndex));
            object.setContenttitle(cursor.getString(contenttitleIndex));
            object.setContenttext(cursor.getString(contenttextIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setContent(cursor.getString(contentIndex));
            object.setContenturl(cursor.getString(contenturlIndex));
            object.setContentcode(cursor.getString(contentcodeIndex));
            object.setPkgname(cursor.getString(pkgnameIndex));
            object.setPkgmd5(cursor.getString(pkgmd5Index));
            object.setPkgpath(cursor.getString(pkgpathIndex));
            object.setStage(cursor.getString(stageIndex));
            object.setStatus(cursor.getString(statusIndex));
            object.setNamepush(cursor.getString(namepushIndex));
        }
        cursor.close();
        dbHelper.close();
        db.close();
        return object;
	}

    /**
     * 获取今天阶段包含 "i|" 的 JOB ID，以逗号分隔
     * @return String JOBID 数据
     */
    public String getTodayJobs() {
        // Selects the rows whose create_date equals today's date string, in create_time descending
        // order.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put(AdMessageStore.COLUMN_CREATE_DATE, MidedorUtils.getTodayDate());
        List<AdData> adinfos = this.queryMessages(params);
        String jobids = "";
        for (AdData ad : adinfos) {
            // Keeps a job only if its stage contains "i|" and its jobid is not already listed.
            // Putting "," in front of the list lets the first entry be matched too. For example,
            // with jobids "7,12,", jobid 12 is tested as ",7,12," containing ",12," and is
            // skipped, while jobid 1 looks for ",1," and is appended. A null stage on any matched
            // row makes contains throw.
            if (ad.getStage().contains(AdMessageStore.TAG_I + "|") 
                    && !("," + jobids).contains("," + ad.getJobid() + ",")) {
                jobids += ad.getJobid() + ",";
            }
        }
        // Logged before trimming, so the logged text still ends with a comma whenever it is not
        // empty.
        MidedorUtils.logDebug("getTodayJobs:" + jobids);
        // Removes the trailing comma, turning "7,12," into "7,12". When no row qualifies, the
        // method returns "".
        if (jobids.length() > 0) {
            jobids = jobids.substring(0, jobids.length() - 1);
        }
        return jobids;
    }

    /**
     * 判断是否存在该消息
     * @param sid 消息ID
     * @return boolean 是否包含
     */
    public boolean hasMessage(String sid) {
        // Looks the sid up through findMessage, which returns the newest row with that sid.
        LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
        params.put(AdMessageStore.COLUMN_SID, sid);
        AdData object = this.findMessage(params);
        // A row whose adid is null or empty counts as absent, the same as no row at all.
        return (object.getAdid() != null && object.getAdid().length() > 0);
    }

    /**
     * 查询多条消息
     * @param data 查询条件
     * @return List 查询结果
     */
    public List queryMessages(LinkedHashMap<String, String> data) {
        // Builds its WHERE clause and parameters exactly as findMessage does, including the
        // exception on an empty map.
        MidedorUtils.logDebug("readCacheData");
        String where = "";
        ArrayList<String> values = new ArrayList<String>();
        Iterator iter = data.keySet().iterator();
        while (iter.hasNext()) {
            Object key = iter.next();
            values.add(data.get(key));
            where += " " + key + "=?" + " AND"; 
        }
        where = where.substring(0, where.length() - 3);
        String[] params = new String[values.size()];
        params = values.toArray(params);
        LongDbHelper dbHelper = new LongDbHelper(context, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.query(AdMessageStore.TABLE_NAME, null, where, params
                , null, null, AdMessageStore.COLUMN_CREATE_TIME + " DESC");
        List<AdData> list = new ArrayList<AdData>();
        // Column indices are resolved once, before the loop, and this happens even when the cursor
        // has no rows.
        int sidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SID);
        int jobidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_JOBID);
        int adidIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_ADID);
        int typeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TYPE);
        int soundIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SOUND);
        int vibrateIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_VIBRATE);
        int lightIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_LIGHT);
        int sendtimeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_SENDTIME);
        int tickertextIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TICKERTEXT);
        int contenttplIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTPL);
        int urlIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_URL);
        int imageIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_IMAGE);
        int videoIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_VIDEO);
        int iconIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_ICON);
        int contenttitleIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTITLE);
        int contenttextIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTTEXT);
        int titleIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_TITLE);
        int contentIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENT);
        int contenturlIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTURL);
        int contentcodeIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_CONTENTCODE);
        int pkgnameIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGNAME);
        int pkgmd5Index = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGMD5);
        int pkgpathIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_PKGPATH);
        int stageIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_STAGE);
        int statusIndex = cursor.getColumnIndexOrThrow(AdMessageStore.COLUMN_STATUS);
        // On an empty cursor moveToFirst fails and isAfterLast is already true, so the body never
        // runs and an empty list is returned.
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            AdData object = new AdData();
            object.setSid(cursor.getString(sidIndex));
            object.setJobid(cursor.getString(jobidIndex));
            object.setAdid(cursor.getString(adidIndex));
            object.setType(cursor.getString(typeIndex));
            object.setSound(cursor.getString(soundIndex));
            object.setVibrate(cursor.getString(vibrateIndex));
            object.setLight(cursor.getString(lightIndex));
            object.setSendtime(cursor.getString(sendtimeIndex));
            object.setTickertext(cursor.getString(tickertextIndex));
            object.setContenttpl(cursor.getString(contenttplIndex));
            object.setUrl(cursor.getString(urlIndex));
            object.setImage(cursor.getString(imageIndex));
            object.setVideo(cursor.getString(videoIndex));
            object.setIcon(cursor.getString(iconIndex));
            object.setContenttitle(cursor.getString(contenttitleIndex));
            object.setContenttext(cursor.getString(contenttextIndex));
            object.setTitle(cursor.getString(titleIndex));
            object.setContent(cursor.getString(contentIndex));
            object.setContenturl(cursor.getString(contenturlIndex));
            object.setContentcode(cursor.getString(contentcodeIndex));
            object.setPkgname(cursor.getString(pkgnameIndex));
            object.setPkgmd5(cursor.getString(pkgmd5Index));
            object.setPkgpath(cursor.getString(pkgpathIndex));
            object.setStage(cursor.getString(stageIndex));
            object.setStatus(cursor.getString(statusIndex));
            // Rows are added in cursor order, so the list runs from newest to oldest create_time.
            list.add(object);
        }
        // The AdData objects hold plain strings copied out of the cursor, so they stay usable
        // after the cursor and database are closed.
        cursor.close();
        dbHelper.close();
        db.close();
        return list;
	}

}
