/*
 * Receives SponsorPay unlock status results and copies each item's unlocked flag into the Lua
 * table application.constants.gameLocks through CFPromos native calls, then publishes and saves
 * that table. The latest response and error are kept in static fields, so all instances share
 * them, and a successful response clears an earlier error. The query methods read this shared
 * state and return false or an empty string when it is not usable.
 */
package com.ixviro.promos;

import android.util.Log;

import com.ixviro.misc.CFPromos;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.util.Set;

public class CFUnlockResponseListener implements SPUnlockResponseListener{

    private static String LOG_TAG = "SponsorPay";
    /**
     * Starts as a default-constructed response, so mItemsResponse is non-null before any result
     * arrives.
     */
    private static UnlockedItemsResponse mItemsResponse = new UnlockedItemsResponse();

    private static AbstractResponse mErrorResponse = null;
    
    public void setItemsLocks()
    {
        if(!responseOk())
        {
            Log.e(LOG_TAG, "Can't set locks for SP virtual items! Items data not found");
        }
        else
        {

           
            Set<String> itemsList = mItemsResponse.getItems().keySet();
            for(String itemID : itemsList)
            {
                // The lock index is the last character of the item ID parsed as an integer, so an
                // ID ending in "4" writes gameLocks[4].unlocked as "true" or "false".
                if (mItemsResponse.getItems().get(itemID).isUnlocked())
                    //unlock
                    CFPromos.nativeLUASetValue(String.format("%sgameLocks[%d].unlocked", "application.constants.", Integer.valueOf(itemID.substring(itemID.length()-1))), "true");
                else
                    //reset
                    CFPromos.nativeLUASetValue(String.format("%sgameLocks[%d].unlocked", "application.constants.", Integer.valueOf(itemID.substring(itemID.length()-1))), "false");
            }
            
            //publish the updated locks and save
            CFPromos.nativeSetVariable("\"gameLocks\"", "application.constants.gameLocks");
            CFPromos.nativeLUASave();  
        }
    }
    
    @Override
    public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse itemsResponse) {
        mItemsResponse = itemsResponse;
        mErrorResponse = null;

        setItemsLocks();
    }

    @Override
    public void onSPUnlockRequestError(AbstractResponse errorResponse) {
        // Recording the error makes responseOk false until the next successful status response,
        // and the stored items response stays unchanged.
        mErrorResponse = errorResponse;
        Log.e(LOG_TAG,
                        "onSPUnlockRequestError: \n"
                                        + mErrorResponse.getErrorType().toString() + "("
                                        + mErrorResponse.getErrorCode() + ") "
                                        + mErrorResponse.getErrorMessage());
    }
    
    public  boolean responseOk() {
        return !mItemsResponse.hasErrorStatusCode() && (null == mErrorResponse);
    }
    
    public boolean checkItemUnlock(String itemID)
    {
        boolean res = false;
        // Returns false when the state is unusable, when the ID is null or empty, or when the ID
        // is not in the response.
        if (responseOk() && itemID != null && itemID.length() > 0)
        {
            if (mItemsResponse.getItems().get(itemID) != null)
            {
                res = mItemsResponse.getItems().get(itemID).isUnlocked();
            }
        }
        return res;
    }
    
    public String getNextLockedItemID()
    {
        if (responseOk())
        {
            if (mItemsResponse != null && !mItemsResponse.getItems().isEmpty())
            {
                Set<String> itemsList = mItemsResponse.getItems().keySet();
                // Returns the first locked ID in the key set's iteration order. If every item is
                // unlocked, the result is an empty string.
                for(String itemID : itemsList)
                {
                    //check unlocked state
                    if (!(mItemsResponse.getItems().get(itemID).isUnlocked()))
                        return itemID;
                }
            }
        }
        else
        {
            return "";
        }
        return "";
    }


}
