/*
 * Stand-in for the Pushwoosh push SDK: no server is contacted. sendTags reports to the callback:
 * started, then success with the tags as text, or an error when the device has no connected network.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.arellomobile.android.push.exception.PushWooshException;
import com.arellomobile.android.push.tags.SendPushTagsCallBack;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

	private static final String TAG = "PushManager";

	public static void sendTags(Context context, Map<String, Object> tags, SendPushTagsCallBack callBack) {
		callBack.taskStarted();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		if (network == null || !network.isConnected()) {
			callBack.onSentTagsError(new PushWooshException("No network connection"));
			return;
		}
		Map<String, String> sent = new HashMap<String, String>();
		for (Map.Entry<String, Object> tag : tags.entrySet()) {
			sent.put(tag.getKey(), String.valueOf(tag.getValue()));
		}
		Log.i(TAG, "tags sent: " + sent);
		callBack.onSentTagsSuccess(sent);
	}
}
