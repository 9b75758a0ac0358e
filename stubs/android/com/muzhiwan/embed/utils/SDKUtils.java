/*
 * Stand-in for the Muzhiwan store SDK's crash reporter; uncaught exceptions keep the default
 * handler.
 */
package com.muzhiwan.embed.utils;

import android.content.Context;

public class SDKUtils {

	public static void setUnCaughtHandler(Context context) {
	}
}
