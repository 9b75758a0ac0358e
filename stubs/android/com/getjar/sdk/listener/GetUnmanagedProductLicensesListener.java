/*
 * Stand-in for the GetJar rewards SDK: callback of Licensing.getUnmanagedProductLicensesAsync.
 */
package com.getjar.sdk.listener;

import com.getjar.sdk.License;

import java.util.List;

public interface GetUnmanagedProductLicensesListener {
	void getUnmanagedProductLicensesEvent(List<License> licenses);
}
