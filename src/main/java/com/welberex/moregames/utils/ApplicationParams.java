/*
 * Loads the module's settings from a properties asset into one shared Properties object and hands
 * out single values by key. init must run before the getters return anything but null. Each getter
 * is a plain lookup that returns null for a key missing from the asset.
 */
package com.welberex.moregames.utils;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The module's setting: pid, catalog, Flurry key and the server's addresses, read from the
 * moregames.properties asset that ships with the app.
 */
public class ApplicationParams {

	private static final String TAG = "Welberex more games: ApplicationParams";

	private static final String FILE = "moregames.properties";

	/**
	 * Starts empty, so every getter returns null until an init succeeds; the whole object is
	 * replaced, never edited in place.
	 */
	private static Properties sParams = new Properties();

	public static synchronized void init(Context context) {
		Properties params = new Properties();
		try {
			InputStream in = context.getAssets().open(FILE);
			try {
				params.load(in);
			} finally {
				in.close();
			}
			// Swapped in only after the whole file has loaded, so a failed read keeps whatever was
			// loaded before, or the empty start.
			sParams = params;
		} catch (IOException e) {
			Log.e(TAG, "Cannot read " + FILE, e);
		}
	}

	public static String getPid() {
		return sParams.getProperty("pid");
	}

	public static String getCatalog() {
		return sParams.getProperty("catalog");
	}

	public static String getFlurryKey() {
		return sParams.getProperty("flurry_key");
	}

	public static String getGamesConnectionURL() {
		return sParams.getProperty("games_url");
	}

	public static String getNewsConnectionURL() {
		return sParams.getProperty("news_url");
	}

	public static String getNewsletterURL() {
		return sParams.getProperty("newsletter_url");
	}
}
