/*
 * Stand-in for the AppsFlyer install-tracking SDK: tracking calls are written to the log only.
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {

	private static final String TAG = "AppsFlyerLib";

	private static String sKey;
	private static String sCurrencyCode;

	public static void setAppsFlyerKey(String key) {
		sKey = key;
	}

	/**
	 * Only logs the launch; the real SDK reports it to AppsFlyer's servers.
	 */
	public static void sendTracking(Context context) {
		Log.i(TAG, "launch of " + context.getPackageName() + " for " + sKey);
	}

	public static void setCurrencyCode(String currencyCode) {
		sCurrencyCode = currencyCode;
	}

	public static void sendTrackingWithEvent(Context context, String key, String event, String value) {
		Log.i(TAG, event + " " + value + " " + sCurrencyCode + " for " + key);
	}
}
