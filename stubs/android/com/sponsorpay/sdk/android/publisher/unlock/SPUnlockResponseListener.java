/*
 * Stand-in for the SponsorPay publisher SDK: callbacks of an unlock-items request.
 */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

public interface SPUnlockResponseListener {

	void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response);

	void onSPUnlockRequestError(AbstractResponse response);
}
