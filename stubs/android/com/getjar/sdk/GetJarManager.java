/*
 * Stand-in for the GetJar rewards SDK: makes a context; no server is contacted and no key is checked.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarManager {

	public static GetJarContext createContext(String appToken, String encryptionKey, Context context,
			ResultReceiver receiver) throws InterruptedException {
		return new GetJarContext(context, receiver);
	}
}
