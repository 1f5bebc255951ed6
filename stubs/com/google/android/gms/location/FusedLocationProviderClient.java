// Stand-in for com.google.android.gms.location.FusedLocationProviderClient (play-services-location needs
// Google Play services): serves the platform LocationManager's fixes (GPS, then network).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.Collections;

public class FusedLocationProviderClient {
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    private final LocationManager locationManager;

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnown() {
        // Takes GPS's fix whenever it has one, even when the network provider's is newer, while
        // the real client returns the fused provider's latest fix.
        for (String provider : PROVIDERS) {
            if (locationManager.getAllProviders().contains(provider)) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /** The last known fix, or null when there is none; completed on the main looper. */
    public Task<Location> getLastLocation() {
        final TaskCompletionSource<Location> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                source.setResult(lastKnown());
            } catch (SecurityException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /**
     * Delivers the last known fix at once (if any), then the providers' new fixes, until the
     * request's number of updates is reached; callbacks run on the given looper.
     */
    public Task<Void> requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        final Looper target = looper != null ? looper : Looper.getMainLooper();
        final Handler handler = new Handler(target);
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        handler.post(() -> {
            final int[] delivered = {0};
            try {
                Location last = lastKnown();
                if (last != null) {
                    delivered[0]++;
                    callback.onLocationResult(new LocationResult(Collections.singletonList(last)));
                }
                if (delivered[0] < request.numUpdates) {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            if (delivered[0] >= request.numUpdates) {
                                return;
                            }
                            if (++delivered[0] >= request.numUpdates) {
                                locationManager.removeUpdates(this);
                            }
                            callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
                        }
                    };
                    for (String provider : PROVIDERS) {
                        if (locationManager.getAllProviders().contains(provider)) {
                            // Only the interval reaches the providers; priority and
                            // fastestInterval are ignored here, while the real client uses them to
                            // choose accuracy and to cap how often fixes arrive.
                            locationManager.requestLocationUpdates(provider, request.interval, 0f, listener, target);
                        }
                    }
                }
                source.setResult(null);
            } catch (SecurityException e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
