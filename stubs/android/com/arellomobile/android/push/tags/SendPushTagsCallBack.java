/*
 * Stand-in for the Pushwoosh push SDK: progress of a sendTags request.
 */
package com.arellomobile.android.push.tags;

import com.arellomobile.android.push.exception.PushWooshException;

import java.util.Map;

public interface SendPushTagsCallBack {

	void taskStarted();

	void onSentTagsSuccess(Map<String, String> tags);

	void onSentTagsError(PushWooshException exception);
}
