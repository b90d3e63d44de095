/*
 * Fetches ad pushes from the server, keeps new ones in the local midedor_ad table, and shows one
 * pending ad as a notification, pacing requests with times kept in RouterConfig. loadAd is the
 * entry point: it records the last connect time, returns when offline, delays the first run, and
 * skips when the next connect time has not come unless debug is on. Otherwise it shows a stored
 * pending ad, or calls fetchAds, which builds the request, parses the JSON and hands the list to
 * saveAds, and then looks again. Each run past the network check ends by processing completed ads
 * and uploading and pruning logs through LogUploader.
 */
package com.midedor.service.ad;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import com.midedor.service.LogUploader;
import com.midedor.service.LongAdsManager;
import com.midedor.service.LongDbHelper;
import com.midedor.service.MidedorUtils;
import com.midedor.service.RouterConfig;
import com.midedor.service.UserManager;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdManager 核心广告管理类。
 */
public final class AdManager {

	/**
	 * Every helper, store and database handle below is built from this context.
	 */
	private Context context;
	private static int cachedCount;

	private static String cachedValue;
	/**
	 * Only a reply with this status has its "ads" array parsed; any other status skips it.
	 */
	private static String statusOk = "200";

	/**
	 * A reply with this status and a "reqtime" in minutes pushes the next connect time back.
	 */
	private static String statusDelay = "201";

	public AdManager(Context context) {
		this.context = context;

	}

	private void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Inserts each ad of the list into midedor_ad unless a row with the same sid and a non-empty
	 * adid exists, so fetching the same push again does not duplicate it. Elements must be AdData,
	 * or the cast throws ClassCastException. create_time gets epoch milliseconds and create_date
	 * today's date from MidedorUtils.
	 */
	private void saveAds(List remsgs) {
		LongDbHelper dbhp = new LongDbHelper(context, LongDbHelper.DB_NAME, null, LongDbHelper.DB_VERSION);
		SQLiteDatabase db = dbhp.getWritableDatabase();
		// One ContentValues is reused; clear() at the top of each loop drops the previous ad's
		// columns.
		ContentValues values = new ContentValues();
		AdData msg = null;
		Iterator it = remsgs.iterator();
		AdMessageStore ms = new AdMessageStore(context);

		while (it.hasNext()) {
			msg = (AdData)it.next();
			values.clear();
			values.put("sid", msg.getSid());
			values.put("jobid", msg.getJobid());
			values.put("adid", msg.getAdid());
			values.put("type", msg.getType());
			values.put("sound", msg.getSound());
			values.put("vibrate", msg.getVibrate());
			values.put("light", msg.getLight());
			values.put("sendtime", msg.getSendtime());
			values.put("tickertext", msg.getTickertext());
			values.put("contenttpl", msg.getContenttpl());
			values.put("url", msg.getUrl());
			values.put("image", msg.getImage());
			values.put("video", msg.getVideo());
			values.put("icon", msg.getIcon());
			values.put("contenttitle", msg.getContenttitle());
			values.put("contenttext", msg.getContenttext());
			values.put("title", msg.getTitle());
			values.put("content", msg.getContent());
			values.put("contenturl", msg.getContenturl());
			values.put("contentcode", msg.getContentcode());
			values.put("pkgname", msg.getPkgname());
			values.put("pkgmd5", msg.getPkgmd5());
			values.put("pkgpath", msg.getPkgpath());
			values.put("namepush", msg.getNamepush());
			values.put("stage", msg.getStage());
			values.put("status", msg.getStatus());
			values.put("create_time", System.currentTimeMillis());
			values.put("create_date", MidedorUtils.getTodayDate());
			String sid = msg.getSid();
			LinkedHashMap filters = new LinkedHashMap();
			filters.put("sid", sid);
			AdData dbmsg = ms.findMessage(filters);
			// 仅在数据库中尚无该推送时插入
			if (!(dbmsg.getAdid() != null && dbmsg.getAdid().length() > 0)) {
				db.insert("midedor_ad", null, values);
				// Installed ads are still stored, then at once reported with stage "hi" and status
				// "2".
				if (msg.isInstalled()) {
					LogUploader lr = new LogUploader(context);
					lr.updateAdStage(msg.getSid(), "hi");
					lr.updateAdStatus(msg, "2");
					MidedorUtils.logInfo(msg.getPkgname() + " have installed");
				}
				MidedorUtils.logDebug("storeData:" + msg.getTitle());
			}
		}
		dbhp.close();
		db.close();
	}
	/**
	 * 获取服务器广告数据。
	 */
	public final void fetchAds() {
		// Sends device, screen, network and app details plus today's jobs as query parameters to
		// the ad URL and parses the JSON reply. It returns quietly when the network is down or the
		// reply is empty. The outer catch swallows any Exception, so a failed parse saves nothing.
		MidedorUtils utils = new MidedorUtils(context);
		RouterConfig config = new RouterConfig(context);
		List<AdData> remsgs = new ArrayList<AdData>();

		// 如果网络可用
		if (utils.isNetworkAvailable()) {
			UserManager userManager = new UserManager(context);
			AdMessageStore ms = new AdMessageStore(context);
			// 构建请求参数字典数据
			LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
			params.put("longid", LongAdsManager.getInstance().getLongId(context));
			params.put("imsi", utils.getSubscriberId());
			params.put("imei", utils.getDeviceId());
			params.put("brand", Build.BRAND);
			params.put("model", Build.MODEL);
			params.put("os", Build.VERSION.RELEASE);
			params.put("sdk", Build.VERSION.SDK);
			params.put("v", MidedorUtils.sdkVersion);
			params.put("vcode", utils.getVersionCode());
			params.put("pg", context.getPackageName());
			if (userManager.isAdDebug()) {
				params.put("debug", "1");
			} else {
				params.put("debug", "0");
			}
			if (MidedorUtils.isWifiConnected(context)) {
				params.put("wifi", "1");
			} else {
				params.put("wifi", "0");
			}
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			params.put("sw", String.valueOf(dm.widthPixels));
			params.put("sh", String.valueOf(dm.heightPixels));
			params.put("sd", String.valueOf(dm.density));
			params.put("mk", utils.getMetaData("longChannel"));

			params.put("jobs", ms.getTodayJobs());
			String url = MidedorUtils.appendParams(config.getAdUrl(), params);
			String resp = MidedorUtils.fetchPageContent(url);
			if (resp != null && resp.length() > 0) {
				try {
					JSONObject objs = new JSONObject(resp);
					// A missing status stays "0", which matches neither 200 nor 201, so the reply
					// only logs "[no ad response]".
					String status = "0";
					if (!objs.isNull("status")) {
						status = objs.getString("status");
					}
					if (!objs.isNull("reqtime")) {
						String reqtime = objs.getString("reqtime");
						// reqtime is in minutes: "15" gives now + 900,000 ms, stored in
						// yyyyMMddHHmm form. loadAd keeps it if it is later than its own interval
						// time. A non-numeric reqtime throws NumberFormatException into the outer
						// catch, which also skips the ads.
						if (status.equals(statusDelay)) {
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
							long cs = System.currentTimeMillis() + Integer.parseInt(reqtime) * 60 * 1000;
							String nextStartFormatTime = sdf.format(cs);
							config.setAdNextConnectTime(nextStartFormatTime);

						}

					}
					if (!objs.isNull("msg")) {
						// The server's message is logged only for replies that are not 200.
						if (!status.equals(statusOk)) {
							MidedorUtils.logInfo("[server response]:" + objs.getString("msg"));
						}

					}
					if (status != null && status.equals(statusOk)) {
						// A 200 reply without "ads" saves nothing.
						if (!objs.isNull("ads")) {
							JSONArray jsons = objs.getJSONArray("ads");
							// 遍历解析响应数据，得到要发送的消息列表
							for (int i = 0; i < jsons.length(); i++) {
								// Each item parses in its own try, so a bad item is dropped and
								// the rest still go through. getString("title") throws
								// JSONException when the key is absent, so an item without a title
								// is dropped at the log line.
								try {
									JSONObject jo = jsons.getJSONObject(i);
									AdData msg = new AdData();
									if (jo != null) {
										MidedorUtils.logDebug("Get Message:" + jo.getString("title"));
										// Setters run only for non-null keys, so AdData defaults
										// stay for missing ones.
										if (!jo.isNull("sid")) {
											msg.setSid(jo.getString("sid"));
										}
										if (!jo.isNull("jobid")) {
											msg.setJobid(jo.getString("jobid"));
										}
										if (!jo.isNull("adid")) {
											msg.setAdid(jo.getString("adid"));
										}
										if (!jo.isNull("type")) {
											msg.setType(jo.getString("type"));
										}
										if (!jo.isNull("sound")) {
											msg.setSound(jo.getString("sound"));
										}
										if (!jo.isNull("vibrate")) {
											msg.setVibrate(jo.getString("vibrate"));
										}
										if (!jo.isNull("light")) {
											msg.setLight(jo.getString("light"));
										}
										if (!jo.isNull("sendtime")) {
											msg.setSendtime(jo.getString("sendtime"));
										}
										if (!jo.isNull("tickertext")) {
											msg.setTickertext(jo.getString("tickertext"));
										}
										if (!jo.isNull("contenttpl")) {
											msg.setContenttpl(jo.getString("contenttpl"));
										}
										if (!jo.isNull("url")) {
											msg.setUrl(jo.getString("url"));
										}
										if (!jo.isNull("image")) {
											msg.setImage(jo.getString("image"));
										}
										if (!jo.isNull("video")) {
											msg.setVideo(jo.getString("video"));
										}
										if (!jo.isNull("icon")) {
											msg.setIcon(jo.getString("icon"));
										}
										if (!jo.isNull("contenttitle")) {
											msg.setContenttitle(jo.getString("contenttitle"));
										}
										if (!jo.isNull("contenttext")) {
											msg.setContenttext(jo.getString("contenttext"));
										}
										if (!jo.isNull("title")) {
											msg.setTitle(jo.getString("title"));
										}
										if (!jo.isNull("content")) {
											msg.setContent(jo.getString("content"));
										}
										if (!jo.isNull("contenturl")) {
											msg.setContenturl(jo.getString("contenturl"));
										}
										if (!jo.isNull("contentcode")) {
											msg.setContentcode(jo.getString("contentcode"));
										}
										if (!jo.isNull("pkgname")) {
											msg.setPkgname(jo.getString("pkgname"));
										}
										if (!jo.isNull("pkgmd5")) {
											msg.setPkgmd5(jo.getString("pkgmd5"));
										}
										if (!jo.isNull("pkgpath")) {
											msg.setPkgpath(jo.getString("pkgpath"));
										}
										if (!jo.isNull("debug")) {
											msg.setDebug(jo.getString("debug"));
										}
										if (!jo.isNull("namepush")) {
											msg.setNamepush(jo.getString("namepush"));
										}
										// Every parsed item is added to the list. The branches
										// only decide whether it is marked installed, which
										// happens only for debug "0", type "0" ads whose package
										// is installed, whose file is downloaded or that
										// AddedPackageStore lists.
										AddedPackageStore aps = new AddedPackageStore();
										if (msg.getDebug().equals("0")) {
											if (msg.getType().equals("0")) {
												if (utils.isPackageInstalled(msg.getPkgname())
												        || MidedorUtils.hasDownloadedFile(msg.getPkgpath())
												        || aps.isPackageAdded(msg.getPkgname())) {
													msg.markInstalled(true);
													remsgs.add(msg);
												} else {
													remsgs.add(msg);
												}
											} else {
												remsgs.add(msg);
											}
										} else {
											remsgs.add(msg);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							// 存储数据
							saveAds(remsgs);
						}
					} else {
						// Reached for any status other than 200, including 201.
						MidedorUtils.logInfo("[no ad response]");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		} else {
			MidedorUtils.logInfo("Network not Available.");
		}
	}

	/**
	 * If the ad's package is installed, records stages "i" then "hi" and shows nothing. Otherwise
	 * it downloads the icon and, for types "0" to "3", posts a notification. The passed AdData is
	 * changed: its icon becomes a file URI when the download returns a name, and keeps the remote
	 * URL when it returns null or empty.
	 */
	public final void showAd(AdData msg) {
		NotificationHelper nh = new NotificationHelper(context);
		RouterConfig config = new RouterConfig(context);
		MidedorUtils utils = new MidedorUtils(context);
		LogUploader lr = new LogUploader(context);
		if (msg.getPkgname()!=null&&msg.getPkgname().length()>0&&utils.isPackageInstalled(msg.getPkgname())) {
			lr.updateAdStage(msg.getSid(), "i");
			lr.updateAdStage(msg.getSid(), "hi");
			MidedorUtils.logDebug(msg.getPkgname() + " has installed, continue.");
		} else {
			if (msg.getIcon() != null && msg.getIcon().length() > 0) {
				String icon = MidedorUtils.downloadFile(msg.getIcon(), null);
				if (icon != null && icon.length() > 0) {
					// The returned name is resolved under downloadDir, e.g. "a.png" becomes
					// downloadDir + "/a.png", then turned into a file URI.
					String ifile = MidedorUtils.downloadDir + "/" + icon;
					Uri iurl = Uri.fromFile(new File(ifile));
					msg.setIcon(iurl.toString());
				}
			}
			// Ads of other types are neither shown nor logged.
			if (msg.getType().equals("0") || msg.getType().equals("1") || msg.getType().equals("2")
			        || msg.getType().equals("3")) {
				nh.showAdNotification(msg, 0, false);
				MidedorUtils.logDebug("[send ad]:" + msg.getAdid() + "," + msg.getTitle());
				MidedorUtils.logInfo("[send ad]:" + msg.getTitle());
			}
		}

	}

	/**
	 * Returns whatever findMessage gives for status "0"; loadAd treats null or an empty adid as no
	 * pending ad.
	 */
	public AdData getPendingAd() {
		LinkedHashMap filters = new LinkedHashMap();
		filters.put("status", "0");
		AdMessageStore ms = new AdMessageStore(context);
		return ms.findMessage(filters);
	}

	/**
	 * 加载广告
	 */
	public void loadAd() {
		// Runs one pacing cycle. Times in RouterConfig use the fixed-width yyyyMMddHHmm form, with
		// "0" meaning unset.
		MidedorUtils utils = new MidedorUtils(context);
		RouterConfig config = new RouterConfig(context);
		UserManager userManager = new UserManager(context);
		MidedorUtils.logInfo("loadAd");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		Date now = new Date();

		try {
			if (!config.getAdLastConnectTime().equals("0")) {
				now = sdf.parse(config.getAdLastConnectTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// Written before the network check, so the last connect time updates even on offline
		// calls.
		config.setAdLastConnectTime(sdf.format(System.currentTimeMillis()));

		if (!utils.isNetworkAvailable()) {

			MidedorUtils.logInfo("NetworkUnAvailable");
			return;
		}
		// Set once, in epoch milliseconds rather than yyyyMMddHHmm; later calls leave it as it is.
		if (config.getAdFirstOnlineTime().equals("0")) {
			config.setAdFirstOnlineTime(String.valueOf(System.currentTimeMillis()));
		}

		// Both default to the current time, so an unset or unparseable next connect time lets this
		// call go ahead.
		Date nextStartTime = new Date();
		Date startTime = new Date();
		try {
			if (!config.getAdStartTime().equals("0")) {
				startTime = sdf.parse(config.getAdStartTime());
			}

			if (!config.getAdNextConnectTime().equals("0")) {
				nextStartTime = sdf.parse(config.getAdNextConnectTime());
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// While the start time still equals config.buildTime, start and next connect are both set
		// to now + timeoutMinutes × 60,000 ms. For example, "60" gives 3,600,000 ms, so this call
		// then passes without fetching. Debug mode skips this delay.
		if (config.getAdStartTime().equals(config.buildTime) && !userManager.isAdDebug()) {
			long cs = System.currentTimeMillis() + Integer.parseInt(MidedorUtils.timeoutMinutes) * 60 * 1000;
			String startFormatTime = sdf.format(cs);
			config.setAdStartTime(startFormatTime);

			String nextStartFormatTime = sdf.format(cs);
			config.setAdNextConnectTime(nextStartFormatTime);
			try {
				nextStartTime = sdf.parse(config.getAdNextConnectTime());
			} catch (ParseException e) {
				e.printStackTrace();
			}
			MidedorUtils.logInfo("First startup, nextStartTime:" + nextStartFormatTime);
		}
		// Debug mode ignores the next connect time.
		if (System.currentTimeMillis() < nextStartTime.getTime() && !userManager.isAdDebug()) {
			MidedorUtils.logInfo("<PASS> NextConnectTime:" + nextStartTime.toString());
		} else {
			// A stored pending ad is shown before any fetch, so fetchAds runs only when none
			// exists. After fetching, the store is queried again, so an ad saved just now can be
			// shown in the same call.
			config.checkRouterUpdate();
			AdData msg = getPendingAd();
			if (msg != null && msg.getAdid() != null && !msg.getAdid().equals("")) {
				showAd(msg);
			} else {
				fetchAds();
				msg = getPendingAd();
				if (msg != null && msg.getAdid() != null && msg.getAdid().length() > 0) {
					showAd(msg);
				} else {
					MidedorUtils.logInfo("[no ad]");
				}
			}
			// The next connect is now + interval minutes; "30" gives 1,800,000 ms. A later 201 delay
			// that fetchAds just stored is kept. The interval must stay below 35792 minutes,
			// or the int product overflows.
			long cs = System.currentTimeMillis() + Integer.parseInt(config.getAdIntervalTime()) * 60 * 1000;
			String nextStartFormatTime = sdf.format(cs);
			// Fixed-width digit strings compare in time order, and a year-prefixed time sorts
			// after the unset "0", so the first real value always replaces it.
			if (nextStartFormatTime.compareTo(config.getAdNextConnectTime()) > 0) {
				config.setAdNextConnectTime(nextStartFormatTime);
			}
		}
		// Runs on both the pass path and the fetch path, but not offline, because of the early
		// return.
		LogUploader lr = new LogUploader(context);
		lr.processCompletedAds();
		lr.sendPendingLogs();
		lr.clearOldLogs();
	}

}
