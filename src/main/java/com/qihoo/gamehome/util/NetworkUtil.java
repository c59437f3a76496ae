/*
 * Builds the query strings added to requests: an MD5 hash of the device id, the app's version code
 * and, for statistics, the kind of network. It also tells whether a package is installed.
 */
package com.qihoo.gamehome.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lornerex.gamestrategy.GameStrategyApplication;
import com.lornerex.gamestrategy.update.UpdateChecker;
import com.qihoo.gamead.HashUtil;
import com.qihoo.gamehome.network.apn.AndroidNetworkProvider;

public class NetworkUtil {

	public static boolean isAppInstalled(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flag 0 asks for no extra package info. A missing package throws
			// NameNotFoundException, which is reported as false.
			GameStrategyApplication.getContext().getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The telephony device id; "" where there is none or reading it is refused.
	 */
	public static String getImei(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getUniqueNo(Context context) {
		// When no device id can be read, the hash is of an empty string, so all such devices share
		// one uniqueno.
		return HashUtil.hash(getImei(context));
	}

	/**
	 * Appended to every page url.
	 */
	public static String getUrlParams() {
		Context context = GameStrategyApplication.getContext();
		// The result has the shape uniqueno=<32 hex digits>&versioncode=<code>.
		return "uniqueno=" + getUniqueNo(context) + "&versioncode=" + UpdateChecker.getVersionCode(context);
	}

	/**
	 * The page parameters plus the kind of network.
	 */
	public static String getStatParams() {
		AndroidNetworkProvider provider = AndroidNetworkProvider.getInstance();
		// init runs on every call, before the provider is asked for the network type.
		provider.init(GameStrategyApplication.getContext());
		return getUrlParams() + "&nettype=" + provider.getNetworkType().getKind();
	}
}
