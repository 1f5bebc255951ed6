// Stand-in for com.google.android.gms.location.LocationRequest (play-services-location needs Google Play
// services): the request options the fused client stand-in reads.
package com.google.android.gms.location;

public class LocationRequest {
    int priority = 102;
    long interval = 3600000L;
    long fastestInterval = 600000L;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest() {}

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    /**
     * Zero or less is kept here; the real setter throws IllegalArgumentException.
     */
    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
