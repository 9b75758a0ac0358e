/*
 * Holds the Context, app name, resource path and URI used by CFPromos. It opens either the
 * subscriber screen, passing the app name under a fixed extra key, or an ACTION_VIEW of the URI.
 */
package com.ixviro.misc;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welberex.subscriber.SubscriberActivity;

public class CFStaticHelper {

	public Context mContext;
	private String mAction;

	private Uri mUri;

	private String mAppName;
	public String mResourcePath;

	public CFStaticHelper(Context context, String appName, String path, Uri uri) {

		mContext = context;
		mAppName = appName;
		mResourcePath = path;
		mUri = uri;
		mAction = Intent.ACTION_VIEW;
	}

	public void startSubscriberActivity() {

		Intent intent = new Intent(mContext, SubscriberActivity.class);
		intent.putExtra(
				"The Treasures of Mystery Island: The Gates of Fate", mAppName);
		mContext.startActivity(intent);
	}

	public void openURL() {

		Intent in = new Intent(mAction, mUri);
		// Required because the activity is started from the application context, not from an
		// Activity.
		in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.getApplicationContext().startActivity(in);
	}
}
