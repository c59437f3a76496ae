/*
 * Maps the device's active connection to a numeric NetworkType kind through one lazily created
 * shared instance. init stores a Context and fetches the system managers. getNetworkType reads the
 * active network and, for known mobile subtypes, defers to resolveApnType, which looks for a wap
 * proxy through the preferred APN's user and the APN name. Without init the manager field is null,
 * and the caught exception yields -1.
 */
package com.qihoo.gamehome.network.apn;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class AndroidNetworkProvider implements NetworkProvider {
	
	private Context context;
	private ConnectivityManager connectivityManager;
	private TelephonyManager telephonyManager;

	private static AndroidNetworkProvider instance;

	public final static Uri PREFERRED_APN_URI = Uri
			.parse("content://telephony/carriers/preferapn");
	
	private static Lock lock = new ReentrantLock();
	
	/**
	 * The second null check runs under the lock, so two callers racing on the first call do not
	 * both construct an instance.
	 */
	public static AndroidNetworkProvider getInstance() {
		if (instance == null) {
			try {
				lock.lock();
				if (instance == null)
					instance = new AndroidNetworkProvider();
			} finally {
				lock.unlock();
			}
		}
		return instance;
	}
	
	// kinds: 1 wifi, 6 other, -1 no network; mobile kinds come from resolveApnType
	@Override
	public synchronized NetworkType getNetworkType() {
		NetworkType ret = null;
		try {
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			if (null != ni && ni.isAvailable() == true) {
				int type = ni.getType();
				if (type == ConnectivityManager.TYPE_WIFI) {
					ret = new NetworkType(1);
				} else if (type == ConnectivityManager.TYPE_MOBILE) {
					int subtype = ni.getSubtype();
					Proxy.getDefaultHost();
					Proxy.getDefaultPort();

					// 2G subtypes resolve with lowLevel true and the listed later subtypes with
					// false; unknown subtypes give 6. For example, EDGE on a cmwap APN gives 4,
					// and LTE on an ordinary APN gives 3.
					switch (subtype) {
					// 2G
					case TelephonyManager.NETWORK_TYPE_GPRS:
					case TelephonyManager.NETWORK_TYPE_EDGE:
					case TelephonyManager.NETWORK_TYPE_CDMA:
					case TelephonyManager.NETWORK_TYPE_1xRTT:
					case TelephonyManager.NETWORK_TYPE_IDEN:
						ret = resolveApnType(true);
						break;
					// 3G and later
					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_LTE:
					case TelephonyManager.NETWORK_TYPE_EHRPD:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
						ret = resolveApnType(false);
						break;
					default:
						ret = new NetworkType(6);
						break;
					}
				} else {
					ret = new NetworkType(6);
				}
			} else {
				ret = new NetworkType(-1);
			}
		} catch (Exception e) {
			ret = new NetworkType(-1);
		}
		return ret;
	}
	
	// kinds: wap 4 (lowLevel) / 2, otherwise 5 (lowLevel) / 3
	private NetworkType resolveApnType(boolean lowLevel) {
		try {
			// Fetches its own ConnectivityManager from the stored context rather than using the
			// field.
			ConnectivityManager connectivityManager = (ConnectivityManager) this.context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
			// With no usable network this returns the non-wap kind, not -1.
			if (ni == null || (!ni.isAvailable())) {
				if (lowLevel)
					return new NetworkType(5);
				else
					return new NetworkType(3);
			}

			int type = ni.getType();
			if (type == ConnectivityManager.TYPE_WIFI) {
				return new NetworkType(1);
			}
			if (type == ConnectivityManager.TYPE_MOBILE) {
				Cursor cursor = context.getContentResolver().query(
						PREFERRED_APN_URI, null, null, null, null);
				if (cursor != null) {
					try {
						// Reads the "user" column of the first preferred-APN row. If that row or
						// column is missing, the exception reaches the outer catch and the default
						// kind is returned; finally closes the cursor even on the early returns.
						cursor.moveToFirst();
						String info = cursor.getString(cursor
								.getColumnIndex("user"));
						if (!TextUtils.isEmpty(info) && info.startsWith("ctwap")) { // 中国电信 wap代理
							if (lowLevel)
								return new NetworkType(4);
							return new NetworkType(2);
						}
					} finally {
						cursor.close();
					}
				}

				// The APN name is compared case-insensitively against the three wap names.
				String apn = ni.getExtraInfo();
				if (apn != null) {
					apn = apn.toLowerCase();
					// 运营商 wap代理
					if ("cmwap".equals(apn) || "3gwap".equals(apn)
							|| "uniwap".equals(apn)) {
						if (lowLevel)
							return new NetworkType(4);
						return new NetworkType(2);
					}
				}
			}
		} catch (Exception e) {
		}
		// The fallback after any exception or non-wap result is 5 for lowLevel, else 3.
		if (lowLevel)
			return new NetworkType(5);
		return new NetworkType(3);

	}

	@Override
	public void init(Context context) {
		// Only the first context is kept, and each manager is fetched once, so later calls replace
		// nothing. connectivityManager comes from the argument, telephonyManager from the stored
		// context.
		if (this.context == null)
			this.context = context;
		try {
			if (connectivityManager == null) {
				connectivityManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if (telephonyManager == null) {
				telephonyManager = (TelephonyManager) this.context
						.getSystemService(Context.TELEPHONY_SERVICE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
