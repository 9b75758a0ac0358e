/*
 * Stand-in for the GetJar rewards SDK: licence look-up. Nobody holds a licence unless grant() was called;
 * the answer arrives on the main thread, as the SDK's does.
 */
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.GetUnmanagedProductLicensesListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Licensing {

	private static final List<License> sGranted = new ArrayList<License>();

	public Licensing(GetJarContext context) {
	}

	public static synchronized void grant(License license) {
		sGranted.add(license);
	}

	public static synchronized void revokeAll() {
		sGranted.clear();
	}

	public void getUnmanagedProductLicensesAsync(String[] itemIds, final GetUnmanagedProductLicensesListener listener) {
		final List<License> found = new ArrayList<License>();
		synchronized (Licensing.class) {
			for (License license : sGranted) {
				if (Arrays.asList(itemIds).contains(license.getItemId())) {
					found.add(license);
				}
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.getUnmanagedProductLicensesEvent(found);
			}
		});
	}
}
