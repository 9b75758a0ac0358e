/*
 * Stand-in for the GetJar rewards SDK: the reward page. Showing it only writes the offered product to
 * the log (tag "GetJarPage"); nothing is earned, so no response is sent.
 */
package com.getjar.sdk;

import android.util.Log;

public class GetJarPage {

	private String mProductId;
	private String mProductName;
	private long mPrice;

	public GetJarPage(GetJarContext context) {
	}

	public void setLicensableProduct(String id, String name, String description, long price, int icon,
			License.LicenseScope scope) {
		setProduct(id, name, price);
	}

	public void setLicensableProduct(String id, String name, String description, long price,
			License.LicenseScope scope) {
		setProduct(id, name, price);
	}

	public void setConsumableProduct(String id, String name, String description, long price, int icon) {
		setProduct(id, name, price);
	}

	public void setConsumableProduct(String id, String name, String description, long price) {
		setProduct(id, name, price);
	}

	private void setProduct(String id, String name, long price) {
		mProductId = id;
		mProductName = name;
		mPrice = price;
	}

	public void showPage() {
		Log.i("GetJarPage", "showPage: " + mProductId + " (" + mProductName + ") for " + mPrice);
	}
}
