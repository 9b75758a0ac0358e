/*
 * Stand-in for Google Play's expansion-file DownloaderService and the licence server it asks
 * before fetching: a plain in-process runner on the main thread instead of an Android service.
 * A delivery reports connecting, then fetching url, then asks the licence server, which always
 * refuses, so it ends in STATE_FAILED_UNLICENSED and no file is fetched. There is no key.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public class DownloaderService {
	private static final String TAG = "DownloaderService";
	private static final long STEP_MILLIS = 500;

	private static Context sApp;
	/** 0 while no delivery has started in this process. */
	private static int sState;
	private static Messenger sClient;
	private static Handler sHandler;
	private static Messenger sMessenger;

	/** State belongs to one application (a process; under tests, each test's application). */
	private static void attach(Context context) {
		Context app = context.getApplicationContext();
		if (app == sApp) {
			return;
		}
		sApp = app;
		sState = 0;
		sClient = null;
		sHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case DownloaderServiceMarshaller.MSG_REQUEST_ABORT_DOWNLOAD:
					removeCallbacksAndMessages(null);
					setState(IDownloaderClient.STATE_FAILED_CANCELED);
					break;
				case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
					sClient = (Messenger) msg.obj;
					if (sState != 0) {
						setState(sState);
					}
					break;
				// The library stores the flags and resumes a paused download; here both requests
				// are dropped.
				default:
					// flags and continue: this runner never pauses, so there is nothing to resume
					Log.i(TAG, "request " + msg.what + " ignored");
				}
			}
		};
		sMessenger = new Messenger(sHandler);
	}

	public static void bind(Context context, Messenger client) {
		attach(context);
		send(client, Message.obtain(null, DownloaderClientMarshaller.MSG_ONSERVICECONNECTED, sMessenger));
	}

	public static void unbind(Messenger client) {
		if (sClient == client) {
			sClient = null;
		}
	}

	public static void startDownload(Context context) {
		attach(context);
		sHandler.removeCallbacksAndMessages(null);
		setState(IDownloaderClient.STATE_CONNECTING);
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setState(IDownloaderClient.STATE_FETCHING_URL);
			}
		}, STEP_MILLIS);
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// the licence server's answer: not licensed, so there is no address to fetch
				Log.w(TAG, "licence check refused");
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
			}
		}, 2 * STEP_MILLIS);
	}

	private static void setState(int state) {
		sState = state;
		if (sClient != null) {
			send(sClient, Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
	}

	private static void send(Messenger to, Message msg) {
		try {
			to.send(msg);
		} catch (RemoteException e) {
			Log.e(TAG, "client gone", e);
		}
	}
}
