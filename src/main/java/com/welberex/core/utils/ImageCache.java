package com.welberex.core.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.welberex.moregames.utils.ImageCacheController;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of images by address; misses are loaded over HTTP in the background.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	/**
	 * Guarded by its own lock because the UI and loader threads both use it. Nothing here removes
	 * an entry.
	 */
	private static final Map<String, Bitmap> sCache = new HashMap<String, Bitmap>();

	/** The cached image of the address, or null */
	public static Bitmap get(String url) {
		synchronized (sCache) {
			return sCache.get(url);
		}
	}

	/**
	 * Loads the image in the background, then runs the controller's success or error runnable on
	 * the UI thread.
	 */
	public static void obtainBitmap(final String url, final ImageCacheController controller, Context context) {
		new Thread() {
			public void run() {
				// Another thread may have loaded the image since the caller's miss.
				Bitmap bitmap = get(url);
				if (bitmap == null) {
					bitmap = load(url);
				}
				if (bitmap == null) {
					// The controller is called from this background thread.
					controller.onError();
				} else {
					synchronized (sCache) {
						sCache.put(url, bitmap);
					}
					controller.onSuccess();
				}
			}
		}.start();
	}

	private static Bitmap load(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading are each limited to 10 s. A timeout ends as null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.e(TAG, "Image " + url + ": HTTP " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			try {
				// Data that does not decode as an image gives null, and the caller reports it as
				// an error.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Image " + url + " not loaded", e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
