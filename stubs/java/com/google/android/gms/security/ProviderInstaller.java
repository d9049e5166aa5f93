// Stand-in for Google Play services (com.google.android.gms.security.ProviderInstaller): it can update
// the security provider only where Google Play services is on the device; the platform's provider stays.
package com.google.android.gms.security;

import android.content.Context;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class ProviderInstaller {
    public static void installIfNeeded(Context context) throws Exception {
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            throw new Exception("Google Play services not available: " + GoogleApiAvailability.getInstance().getErrorString(status));
        }
    }
}
