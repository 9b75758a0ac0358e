/*
 * Stand-in for the SponsorPay publisher SDK: the items of an unlock-items response, by item id.
 * An empty response holds no items; items are added with putItem.
 */
package com.sponsorpay.sdk.android.publisher.unlock;

import com.sponsorpay.sdk.android.publisher.AbstractResponse;

import java.util.LinkedHashMap;
import java.util.Map;

public class UnlockedItemsResponse extends AbstractResponse {

	public static class Item {
		private final String mId;
		private final boolean mUnlocked;

		public Item(String id, boolean unlocked) {
			mId = id;
			mUnlocked = unlocked;
		}

		public String getId() {
			return mId;
		}

		public boolean isUnlocked() {
			return mUnlocked;
		}
	}

	private final Map<String, Item> mItems = new LinkedHashMap<String, Item>();

	public UnlockedItemsResponse() {
	}

	public void putItem(Item item) {
		mItems.put(item.getId(), item);
	}

	public Map<String, Item> getItems() {
		return mItems;
	}
}
