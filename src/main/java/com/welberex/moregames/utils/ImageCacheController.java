package com.welberex.moregames.utils;

import com.welberex.moregames.activities.BaseActivity;

/**
 * Says what to run on the activity's UI thread once an image is loaded or has failed.
 */
public class ImageCacheController {
	private final BaseActivity mActivity;
	private final Runnable mOnSuccess;
	private final Runnable mOnError;

	/**
	 * Callbacks may arrive from a loader thread. runOnUiThread runs at once on the UI thread and
	 * otherwise posts to it.
	 */
	public ImageCacheController(BaseActivity activity, Runnable onSuccess, Runnable onError) {
		mActivity = activity;
		mOnSuccess = onSuccess;
		mOnError = onError;
	}

	/** Runs the success runnable on the UI thread */
	public void onSuccess() {
		mActivity.runOnUiThread(mOnSuccess);
	}

	/** Runs the error runnable on the UI thread */
	public void onError() {
		mActivity.runOnUiThread(mOnError);
	}
}
