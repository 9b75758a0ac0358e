package com.welberex.me2free;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Android still binds an implicit service intent (the billing bind) for an app that targets an
 * SDK below 21, as this one does; Robolectric's context refuses it whatever the target.
 * Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl")
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	@Override
	protected void validateServiceIntent(Intent service) {
		// At target 21 and above the stock check still runs; only older targets skip it.
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(service);
		}
	}
}
