/*
 * Handles the result bundle delivered by the GetJar rewards flow by scanning the bundle values for
 * the first known response type. A successful purchase derives a numeric enlarger from the product
 * ID, applies unlocks through CFPromos, starts a fresh async license query whose results go to
 * CFPromos.mGetJarLicensesListener, and records the purchase in CFPromos static fields.
 * Blacklisted, unsupported-device and close responses are only logged.
 */
package com.ixviro.promos;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import com.ixviro.misc.CFPromos;
import com.getjar.sdk.Licensing;
import com.getjar.sdk.response.BlacklistedResponse;
import com.getjar.sdk.response.CloseResponse;
import com.getjar.sdk.response.DeviceUnsupportedResponse;
import com.getjar.sdk.response.PurchaseSucceededResponse;

public class CFGetJarRewardsReceiver extends ResultReceiver
{
    public static final String MSG_TAG = "com.welberex.me2free.GetJar";
    
    public CFGetJarRewardsReceiver()
    {
        // With a null Handler, ResultReceiver calls onReceiveResult on whichever thread sends the
        // result instead of posting it to a particular looper.
        super(null);
    }
    
    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        for (String key : resultData.keySet())
        {
            Object curObject = resultData.get(key);
            if (curObject instanceof PurchaseSucceededResponse) 
            {
                Log.d("MyGetJar", String.format("onReceiveResult() PurchaseSucceededResponse"));
                PurchaseSucceededResponse pc = (PurchaseSucceededResponse)curObject;
                String productID = pc.getProductId();
                // The enlarger is the text after the last dot, so an ID such as "a.b.3" gives 3.
                // An ID with no dot is parsed whole, and a non-numeric suffix throws
                // NumberFormatException.
                int gameEnlarger = Integer.valueOf(productID.substring(productID.lastIndexOf(".") + 1));
                Log.d("MyGetJar", "onReceiveResult() Successfully earned for GetJar item " + productID + " with enlarger " + String.valueOf(gameEnlarger));
                
                //Apply unlocks for yourself
                CFPromos.applyGetJarUnlocks(CFPromos.mGjContext.getAndroidContext(), gameEnlarger);
                
                //Refresh licenses of the GetJar items
                CFPromos.mGetJarLicensing = new Licensing(CFPromos.mGjContext);
                // Each purchase builds a new Licensing object on the shared GetJar context and
                // replaces the one held in CFPromos.
                CFPromos.mGetJarLicensing.getUnmanagedProductLicensesAsync(CFPromos.getGetJarItemIDs(CFPromos.mGjContext.getAndroidContext()), 
                        CFPromos.mGetJarLicensesListener);
                
                CFPromos.mGetJarPurchased = true;
                CFPromos.mGetJarProductName = pc.getProductName();

                // Only the first recognised response is handled, and values of any other type are
                // skipped.
                break;
            }
            else if (curObject instanceof BlacklistedResponse)
            {
                //user blocked
                Log.d("MyGetJar", String.format("onReceiveResult() BlacklistedResponse"));
                break;
            }
            else if (curObject instanceof DeviceUnsupportedResponse)
            {
                //active device is not supported by rewards program
                Log.d("MyGetJar", String.format("onReceiveResult() DeviceUnsupportedResponse"));
                break;
            }
            else if (curObject instanceof CloseResponse)
            {
                //rewards dialog is closed
                Log.d("MyGetJar", String.format("onReceiveResult() CloseResponse"));
                break;
            }
        }
    }
}
