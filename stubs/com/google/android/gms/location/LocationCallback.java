// Stand-in for com.google.android.gms.location.LocationCallback (play-services-location needs Google Play
// services).
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
