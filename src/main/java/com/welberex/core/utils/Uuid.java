package com.welberex.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

/**
 * A random id made once per install and kept in the preferences.
 */
public class Uuid {

	private static final String PREFS = "welberex_uuid";
	private static final String KEY = "uuid";

	/**
	 * Synchronized so that two first calls cannot each store a different id. commit writes before
	 * getLong reads the value back.
	 */
	public static synchronized long getUuid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (!prefs.contains(KEY)) {
			prefs.edit().putLong(KEY, new SecureRandom().nextLong()).commit();
		}
		return prefs.getLong(KEY, 0);
	}
}
