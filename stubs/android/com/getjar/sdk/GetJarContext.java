/*
 * Stand-in for the GetJar rewards SDK: the context a GetJar session runs in.
 */
package com.getjar.sdk;

import android.content.Context;
import android.os.ResultReceiver;

public class GetJarContext {

	private final Context mContext;
	private final ResultReceiver mReceiver;

	GetJarContext(Context context, ResultReceiver receiver) {
		mContext = context;
		mReceiver = receiver;
	}

	public Context getAndroidContext() {
		return mContext;
	}

	/** Where the SDK sends the page's responses (PurchaseSucceededResponse, CloseResponse, ...). */
	public ResultReceiver getResultReceiver() {
		return mReceiver;
	}
}
