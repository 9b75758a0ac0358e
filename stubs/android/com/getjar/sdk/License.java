/*
 * Stand-in for the GetJar rewards SDK: a licence the user holds for one product.
 */
package com.getjar.sdk;

public class License {

	public enum LicenseScope {
		USER,
		DEVICE
	}

	private final String mItemId;
	private final LicenseScope mScope;

	public License(String itemId, LicenseScope scope) {
		mItemId = itemId;
		mScope = scope;
	}

	public String getItemId() {
		return mItemId;
	}

	@Override
	public String toString() {
		return "License " + mItemId + " (" + mScope + ")";
	}
}
