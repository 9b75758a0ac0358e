/*
 * Stand-in for Google Play's expansion-file downloader library, client side: the stub that hands
 * the downloader service's messages to an IDownloaderClient on the main thread, and the call that
 * starts delivery. Service and client live in this process (see impl.DownloaderService).
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DownloaderClientMarshaller {
	public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
	public static final int MSG_ONDOWNLOADPROGRESS = 11;
	public static final int MSG_ONSERVICECONNECTED = 12;

	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static IStub CreateStub(final IDownloaderClient itf, Class<?> downloaderService) {
		return new IStub() {
			private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_ONDOWNLOADSTATE_CHANGED:
						itf.onDownloadStateChanged(msg.arg1);
						break;
					case MSG_ONDOWNLOADPROGRESS:
						itf.onDownloadProgress((DownloadProgressInfo) msg.obj);
						break;
					case MSG_ONSERVICECONNECTED:
						itf.onServiceConnected((Messenger) msg.obj);
						break;
					}
				}
			});

			@Override
			public Messenger getMessenger() {
				return mMessenger;
			}

			@Override
			public void connect(Context c) {
				// connect always binds impl.DownloaderService. The library binds the
				// downloaderService class passed to CreateStub, which is ignored here.
				DownloaderService.bind(c, mMessenger);
			}

			@Override
			public void disconnect(Context c) {
				DownloaderService.unbind(mMessenger);
			}
		};
	}

	/**
	 * The real library first looks up its record of finished downloads; the stand-in keeps none,
	 * so it always starts a delivery.
	 */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient,
			Class<?> serviceClass) {
		DownloaderService.startDownload(context);
		return DOWNLOAD_REQUIRED;
	}
}
