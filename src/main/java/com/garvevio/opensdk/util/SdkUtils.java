/*
 * Static helpers shared across the SDK: density conversion, device and advertising identifiers,
 * request signing, package and permission queries, and management of a single toast and a single
 * loading dialog. The signing and key-check helpers read the current session and key from
 * SdkGlobals, so that state must be set before they are called. The loading dialog and the last
 * toast are kept in static fields, so showLoading replaces any dialog still open and
 * dismissLoading closes the last one shown.
 */
package com.garvevio.opensdk.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.Toast;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.garvevio.opensdk.DeviceInfo;
import com.garvevio.opensdk.LoginSession;

import java.io.Closeable;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class SdkUtils {

	private final static String TAG = "i";

	/**
	 * Holds the dialog from the latest showLoading; dismissLoading does not clear it, so repeated
	 * dismiss calls reach the same dialog.
	 */
	private static ProgressDialog loadingDialog;
	private static String cachedString;
	public static Toast toast;

	/**
	 * The scaled float is truncated toward zero: 22dp at density 1.5 gives 33.0, so 33, and 10dp
	 * at density 1.75 gives 17.5, so 17.
	 */
	public static int dipToPx(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources()
				.getDisplayMetrics());
	}

	public static String getAndroidId(Context context) {
		try {
			return android.provider.Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			Logger2.errorWithTag(TAG, e.getMessage());
		}
		// A failure yields an empty string, which getDeviceId treats the same as a missing id.
		return "";
	}

	public static String md5(String s) {
		MessageDigest digest = null;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Hashes the bytes of s in the platform default charset.
		digest.update(s.getBytes());
		byte[] messageDigest = digest.digest();

		StringBuffer sb = new StringBuffer();
		for (byte b : messageDigest) {
			// Masking with 0xFF maps a negative byte into 0 to 255, and one-digit values get a
			// leading zero, so each byte becomes exactly two lowercase hex characters: byte -1
			// gives ff and byte 10 gives 0a, for a 32-character result.
			String str = Integer.toHexString(0xFF & b);
			if (str.length() == 1) {
				sb.append('0');
			}
			sb.append(str);
		}
		return sb.toString();
	}

	public static String signParams(Map<String, Object> params, long timestamp) {
		StringBuffer sb = new StringBuffer();
		LoginSession session = SdkGlobals.getSession();
		if (params != null) {
			List<Map.Entry<String, Object>> list = new ArrayList<Map.Entry<String, Object>>(params.entrySet());
			// Sorting by key makes the signature independent of the map's iteration order: {b=2,
			// a=1} with timestamp 100 builds "a1b2100", followed by the app id and, when present,
			// the access token.
			Collections.sort(list, new Comparator<Map.Entry<String, Object>>() {
				@Override
				public int compare(Map.Entry<String, Object> o1, Map.Entry<String, Object> o2) {
					return o1.getKey().compareTo(o2.getKey());
				}
			});
			Map.Entry<String, Object> tempEntry;
			for (int i = 0; i < list.size(); i++) {
				tempEntry = list.get(i);
				sb.append(tempEntry.getKey());
				// Values are appended in their string form, so a null value contributes the text
				// "null".
				sb.append(tempEntry.getValue());
			}
			sb.append(timestamp);
			sb.append(session.getAppId());
			if (session.hasAccessToken()) {
				sb.append(session.getAccessToken());
			}
			return md5(sb.toString());

		} else {
			// A null map yields a null signature, not a hash of the timestamp and session data
			// alone.
			return null;
		}
	}

	public static void showToast(Context cx, CharSequence s) {
		if (cx != null && s != null) {
			// Keeps a reference to the latest toast in the public static field.
			toast = Toast.makeText(cx, s, Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks the Play services classes up by name so that getAdvertisingId touches them only when
	 * they exist at runtime; if any one is missing the result is false.
	 */
	private static boolean hasGoogleServices() {
		try {
			Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
			Class.forName("com.google.android.gms.common.ConnectionResult");
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
			return true;
		} catch (ClassNotFoundException ce) {
			return false;
		}
	}

	public static boolean isPackageInstalled(Context context, String name) {
		boolean isAppInstalled = false;
		PackageManager pm = context.getPackageManager();
		// The loop stops at the first exact package name match.
		List<ApplicationInfo> installedPackages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo : installedPackages) {
			if (packageInfo.packageName.equals(name)) {
				isAppInstalled = true;
				break;
			}
		}
		return isAppInstalled;
	}

	public static boolean isKeyChanged(String key1, String key2) {
		boolean isChanged = false;
		// Counts as changed when key1 is empty and key2 is not, or when both are longer than 16
		// characters and their first 16 differ; keys of 16 or fewer characters are not compared,
		// and a non-empty key1 with an empty key2 is not a change by itself.
		if (TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
			isChanged = true;
		}
		if (!TextUtils.isEmpty(key1) && !TextUtils.isEmpty(key2)) {
			if (key1.length() > 16 && key2.length() > 16) {
				key1 = key1.substring(0, 16);
				key2 = key2.substring(0, 16);
				if (!TextUtils.equals(key1, key2)) {
					isChanged = true;
				}
			}
		}

		// Even when the keys match, the result is changed unless the DeviceInfo Android id equals
		// the session user id and the advertising id equals the MD5 of the SDK key;
		// TextUtils.equals treats two nulls as equal.
		if (!isChanged) {
			String deviceId = DeviceInfo.getAndroidId();
			String userId = SdkGlobals.getSession().getUserId();
			String adid = DeviceInfo.getAdId();
			String appKey = SdkUtils.md5(SdkGlobals.getKey());
			if (!TextUtils.equals(deviceId, userId) || !TextUtils.equals(adid, appKey)) {
				isChanged = true;
			}
		}

		return isChanged;
	}

	public static Bundle getAppMetaData(Context context) {
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo != null) {
				// This can itself be null when the manifest declares no meta-data; a package that
				// is not found also returns null.
				return appInfo.metaData;
			}
		} catch (PackageManager.NameNotFoundException e) {
		}

		return null;
	}

	public static void dismissLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public static boolean hasPermission(Context context, String permission) {
		// checkCallingOrSelfPermission also grants when this process holds the permission, not
		// only the caller of an IPC.
		int res = context.checkCallingOrSelfPermission(permission);
		return res == PackageManager.PERMISSION_GRANTED;
	}

	public static int getVersionCode(Context context, String packageName) {
		// Stays 0 when the package is not found.
		int versionCode = 0;

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			if (null != info) {
				versionCode = info.versionCode;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionCode;
	}

	public static String getAdvertisingId(Context context) {
		String adid = null;
		if (hasGoogleServices()) {
			try {
				// When Play services are present but not usable, this returns null without
				// logging.
				if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
					return null;
				}
				// This call throws if made on the main thread; the generic catch below logs that
				// and the method returns null.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				if (adInfo != null) {
					adid = adInfo.getId();
					Logger2.debugWithTag(TAG, "getClientAdvertingID adid>" + adid);
					return adid;
				}
			} catch (IOException e) {
				//Unrecoverable error connecting to Google Play services (e.g. the old version of the service doesn't support getting AdvertisingId)
				Logger2.errorWithTag(TAG, "getClientAdvertingID " + "Unrecoverable error connecting to Google Play services (e.g. the old version of the service doesn't support getting AdvertisingId)");
			} catch (Exception e) {
				Logger2.errorWithTag(TAG, "getClientAdvertingID string adid : " + "unknow exception(" + e.getMessage() + ")");
			}
		}
		// Reached on every path that found no id, including the exception paths and a null info,
		// so this message is logged in all of them.
		Logger2.debug("getClientAdvertingID " + "no google class path");
		return adid;
	}

	public static String getDeviceId(Context context) {
		String deviceId = getAndroidId(context);
		if (TextUtils.isEmpty(deviceId)) {
			// Falls back to the installation id when the Android id is null or empty.
			deviceId = Defaults.getInstallationId();
		}
		return deviceId;
	}

	public static int getAppVersionCode(Context context) {
		return getVersionCode(context, context.getPackageName());
	}

	public static void showLoading(Context context) {
		// Closes any earlier dialog first so only one is shown; with a null context the old dialog
		// is still dismissed and no new one is created.
		dismissLoading();
		if (context != null) {
			loadingDialog = new ProgressDialog(context);
			// A touch outside cancels the dialog, so callers cannot assume it stays up until
			// dismissLoading.
			loadingDialog.setCanceledOnTouchOutside(true);
			loadingDialog.show();
		}
	}
}
