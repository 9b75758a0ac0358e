/*
 * Stand-in for Google Play's in-app billing service interface (version 3, AIDL-generated on the
 * real side). Only the calls the app makes are here; DefaultBillingService answers them unpaid.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	public static abstract class Stub extends Binder implements IInAppBillingService {

		/** Within one process the binder is the service itself. */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj instanceof IInAppBillingService) {
				return (IInAppBillingService) obj;
			}
			// Any other binder gives null here. Generated AIDL code returns a proxy for it.
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
