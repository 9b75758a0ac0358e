/*
 * Receives the license list from an asynchronous GetJar licensing request, logs each license, and
 * stores a non-empty list in the shared static CFPromos.mGetJarLicenses, where other code can read
 * it.
 */
package com.ixviro.promos;

import android.util.Log;

import com.ixviro.misc.CFPromos;
import com.getjar.sdk.License;
import com.getjar.sdk.listener.GetUnmanagedProductLicensesListener;

import java.util.List;

/**
 * Listener that is used to obtain licence list for the user
 */
public class CFGetJarLicensesListener implements GetUnmanagedProductLicensesListener
{  
    @Override
    public void getUnmanagedProductLicensesEvent(List<License> licenses)
    {
        // An empty list only logs a warning and leaves any previously stored licenses in place.
        if (licenses.isEmpty())
        {
            Log.w("GetJar1", "The user has not any licenses!");
        }
        else
        {
            for (License license: licenses)
            {
                Log.d("GetJar1", license.toString());
            }
            //save licenses
            CFPromos.mGetJarLicenses = licenses;
        }
    }
}
