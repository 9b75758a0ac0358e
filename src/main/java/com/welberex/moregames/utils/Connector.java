/*
 * Sends HTTP GET requests to the content server and returns the response body stream to the
 * caller. One shared instance holds the application context, which it uses only to ask the
 * connectivity service whether a network is up. Without a network, the request switches
 * BaseActivity into offline mode and throws before any connection is made. Query parameters are
 * URL-encoded as UTF-8 pairs joined by '&'.
 */
package com.welberex.moregames.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.welberex.core.exceptions.NoNetworkConnectionException;
import com.welberex.core.exceptions.ServerUnavailableException;
import com.welberex.moregames.activities.BaseActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Sends requests to the content server.
 */
public class Connector {

	private static final String TAG = "Welberex more games: Connector";

	private static Connector sInstance;

	private Context mContext;

	private Connector(Context context) {
		// The application context is kept instead of the caller's, so the long-lived singleton
		// does not hold on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized Connector getInstance(Context context) {
		if (sInstance == null) {
			// Later calls get this same instance, and their context argument is ignored.
			sInstance = new Connector(context);
		}
		return sInstance;
	}

	/**
	 * GETs the address with the parameters in its query and returns the response body.
	 */
	public InputStream getResourcesFromResponse(String url, Map<String, String> params)
			throws NoNetworkConnectionException, ServerUnavailableException {
		if (!checkNetworkStatus()) {
			BaseActivity.setOfflineMode(true);
			throw new NoNetworkConnectionException("No network connection");
		}
		try {
			// An empty map still adds the '?', so the address is sent with a bare '?' on the end.
			HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + encode(params)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// getResponseCode sends the request and blocks until the status arrives, within the
			// two timeouts above.
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				throw new ServerUnavailableException("Server answered " + status + " for " + url);
			}
			Log.i(TAG, "Response from " + url);
			// On success the connection stays open; the caller owns the returned stream and must
			// close it.
			return connection.getInputStream();
		} catch (IOException e) {
			throw new ServerUnavailableException("Request to " + url + " failed", e);
		}
	}

	public boolean checkNetworkStatus() {
		ConnectivityManager manager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (query.length() > 0) {
				query.append('&');
			}
			// a missing value (e.g. no SIM country) is sent empty
			String value = param.getValue() == null ? "" : param.getValue();
			// Pairs follow the map's iteration order; for example pid "7" and a null country give
			// "pid=7&country=", and a space is encoded as '+'.
			query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		return query.toString();
	}
}
