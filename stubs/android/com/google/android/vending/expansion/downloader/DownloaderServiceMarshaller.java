/*
 * Stand-in for Google Play's expansion-file downloader library: the proxy through which a client
 * sends requests to the downloader service's Messenger.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
	public static final int MSG_REQUEST_ABORT_DOWNLOAD = 1;
	public static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 4;
	public static final int MSG_REQUEST_CLIENT_UPDATE = 5;

	public static IDownloaderService CreateProxy(final Messenger service) {
		return new IDownloaderService() {
			// Here flags go in arg1 and the Messenger in obj; the library's proxy puts both in a
			// Bundle set as message data.
			private void send(int what, int arg, Object obj) {
				try {
					service.send(Message.obtain(null, what, arg, 0, obj));
				} catch (RemoteException e) {
					Log.e("DownloaderServiceMarshaller", "service gone", e);
				}
			}

			@Override
			public void requestAbortDownload() {
				send(MSG_REQUEST_ABORT_DOWNLOAD, 0, null);
			}

			@Override
			public void requestContinueDownload() {
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			@Override
			public void setDownloadFlags(int flags) {
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			@Override
			public void onClientUpdated(Messenger clientMessenger) {
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
