/*
 * Stand-in for the Muzhiwan store's embedded pop-up SDK; its floating window is not shown.
 */
package com.muzhiwan.embed.sdk;

import android.content.Context;

public class PopUtils {

	public static void xiaozemaliya(Context context) {
	}

	public static void hideWindow(Context context) {
	}

	public static void showWindow(Context context) {
	}
}
