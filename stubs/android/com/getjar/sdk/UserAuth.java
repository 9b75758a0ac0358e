/*
 * Stand-in for the GetJar rewards SDK: user sign-in. No user is signed in unless signIn() was called; the
 * answer arrives on the main thread, as the SDK's does.
 */
package com.getjar.sdk;

import android.os.Handler;
import android.os.Looper;

import com.getjar.sdk.listener.EnsureUserAuthListener;

public class UserAuth {

	private static User sUser = null;

	public UserAuth(GetJarContext context) {
	}

	public static synchronized void signIn(User user) {
		sUser = user;
	}

	public void ensureUserAsync(String title, final EnsureUserAuthListener listener) {
		final User user;
		synchronized (UserAuth.class) {
			user = sUser;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.userAuthCompleted(user);
			}
		});
	}
}
