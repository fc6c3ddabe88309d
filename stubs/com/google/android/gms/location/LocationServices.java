/* Stand-in for Google Play services location (a device service): the fused provider answers the platform LocationManager's newest last known location. */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return new FusedLocationProviderClient(activity);
    }
}
