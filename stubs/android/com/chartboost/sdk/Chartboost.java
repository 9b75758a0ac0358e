/*
 * Stand-in for the Chartboost ad SDK: no ad is fetched; a shown interstitial is written to the
 * log with its location.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {

	private static final String TAG = "Chartboost";
	private static Chartboost sInstance;

	public static synchronized Chartboost sharedChartboost() {
		if (sInstance == null) {
			sInstance = new Chartboost();
		}
		return sInstance;
	}

	public void onCreate(Activity activity, String appId, String appSignature, Object delegate) {
		Log.i(TAG, "app " + appId);
	}

	public void startSession() {
		Log.i(TAG, "session started");
	}

	public void onStart(Activity activity) {
	}

	public void onStop(Activity activity) {
	}

	public void showInterstitial() {
		showInterstitial("Default");
	}

	public void showInterstitial(String location) {
		Log.i(TAG, "interstitial: " + location);
	}
}
