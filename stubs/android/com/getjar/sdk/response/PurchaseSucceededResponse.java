/*
 * Stand-in for the GetJar rewards SDK: the page's answer when a product was earned.
 */
package com.getjar.sdk.response;

import java.io.Serializable;

public class PurchaseSucceededResponse implements Serializable {

	private final String mProductId;
	private final String mProductName;

	public PurchaseSucceededResponse(String productId, String productName) {
		mProductId = productId;
		mProductName = productName;
	}

	public String getProductId() {
		return mProductId;
	}

	public String getProductName() {
		return mProductName;
	}
}
