/*
 * Stand-in for Google Play's billing service behind IInAppBillingService: nothing is owned unless
 * a caller adds it to mOwnedSkus; each asked SKU is offered at mPrice; the buy intent opens
 * PURCHASE_ACTION, which nothing here answers.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultBillingService extends IInAppBillingService.Stub {

	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context mContext;
	public String mPrice = "$1.99";
	public final ArrayList<String> mOwnedSkus = new ArrayList<String>();

	public DefaultBillingService(Context context) {
		mContext = context;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		try {
			for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
				// Every requested SKU gets the same mPrice and no title or description, unlike
				// Play, which answers with each product's own details.
				details.add(new JSONObject().put("productId", sku).put("type", type).put("price", mPrice).toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent intent = new Intent(PURCHASE_ACTION);
		intent.putExtra("productId", sku);
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(mContext, 0, intent, 0));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = new Bundle();
		result.putInt("RESPONSE_CODE", 0);
		// Only SKU names are returned; Play also returns purchase data and signature lists.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(mOwnedSkus));
		return result;
	}
}
