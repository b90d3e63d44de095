package com.midedor.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Device, network and file helpers of the ad client.
 */
public final class MidedorUtils {

	private static final String TAG = "midedor";

	public static String sdkVersion = "1.0";
	/** The first-start delay in minutes. */
	public static String timeoutMinutes = "60";
	/** Downloaded icons and packages, and AddedPackageStore's list. */
	public static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/midedor";
	/** Broadcast when an ad notification is dismissed. */
	public static String clearAction = "com.midedor.service.CLEAR";

	/** Told the whole percent of a download each time it changes. */
	public interface ProgressListener {
		void onProgress(int percent);
	}

	private Context context;

	public MidedorUtils(Context context) {
		this.context = context;
	}

	/** The create_date of stored ads, e.g. "20130518". */
	public static String getTodayDate() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static void logInfo(String msg) {
		Log.i(TAG, msg);
	}

	public static void logDebug(String msg) {
		Log.d(TAG, msg);
	}

	public static boolean isWifiConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** Appends the params to the url as a URL-encoded query, in the map's order. */
	public static String appendParams(String url, LinkedHashMap<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		char sep = url.indexOf('?') < 0 ? '?' : '&';
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
				sep = '&';
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/** The body of an HTTP GET, or null when the request fails or is not answered with 2xx. */
	public static String fetchPageContent(String url) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(open(url).getInputStream(), out, -1, null);
			return out.toString("UTF-8");
		} catch (Exception e) {
			logInfo("fetch failed: " + url + " " + e);
			return null;
		}
	}

	/** True when the file that path names (its last segment) is already in downloadDir. */
	public static boolean hasDownloadedFile(String path) {
		return path != null && new File(downloadDir, path.substring(path.lastIndexOf('/') + 1)).isFile();
	}

	public static String downloadFile(String url, String name) {
		return downloadFile(url, name, null);
	}

	/**
	 * Saves url under downloadDir as name, or as the url's last segment when name is null, telling
	 * listener, when there is one, the percent of the answer's length saved. Returns the saved
	 * file's name, null on failure.
	 */
	public static String downloadFile(String url, String name, ProgressListener listener) {
		if (name == null) {
			name = url.substring(url.lastIndexOf('/') + 1);
		}
		File file = new File(downloadDir, name);
		try {
			file.getParentFile().mkdirs();
			HttpURLConnection conn = open(url);
			copy(conn.getInputStream(), new FileOutputStream(file), conn.getContentLength(), listener);
			return name;
		} catch (Exception e) {
			file.delete();
			logInfo("download failed: " + url + " " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	/** Copies in to out; with a listener and a known length, reports each new whole percent. */
	private static void copy(InputStream in, OutputStream out, long length, ProgressListener listener) throws Exception {
		try {
			byte[] buf = new byte[8192];
			long done = 0;
			int percent = 0;
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
				done += n;
				if (listener != null && length > 0 && done * 100 / length != percent) {
					percent = (int) (done * 100 / length);
					listener.onProgress(percent);
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The IMSI, "" when it cannot be read. */
	public String getSubscriberId() {
		try {
			String s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	/** The IMEI, "" when it cannot be read. */
	public String getDeviceId() {
		try {
			String s = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return s == null ? "" : s;
		} catch (Exception e) {
			return "";
		}
	}

	public String getVersionCode() {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** The application's meta-data value for key, "" when absent. */
	public String getMetaData(String key) {
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			Object value = data == null ? null : data.get(key);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public boolean isPackageInstalled(String pkgname) {
		if (pkgname == null) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(pkgname, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public String getAppLabel() {
		return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
	}
}
