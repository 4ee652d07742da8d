// Stand-in for Google Play services (com.google.android.gms.location.FusedLocationProviderApi).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands location requests on to Android's LocationManager and sends each location to the
 * PendingIntent of the request, under KEY_LOCATION_CHANGED.
 */
public class FusedLocationProviderApi {

    public static final String KEY_LOCATION_CHANGED = "com.google.android.location.LOCATION";

    // A new request with an equal PendingIntent replaces the earlier one.
    private final Map<PendingIntent, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderApi() {
    }

    public synchronized PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request, final PendingIntent callbackIntent) {
        final Context context = client.getContext().getApplicationContext();
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationListener previous = listeners.remove(callbackIntent);
        if (previous != null) {
            locationManager.removeUpdates(previous);
        }

        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                try {
                    callbackIntent.send(context, 0, new Intent().putExtra(KEY_LOCATION_CHANGED, location));
                } catch (PendingIntent.CanceledException e) {
                    locationManager.removeUpdates(this);
                }
            }
        };
        listeners.put(callbackIntent, listener);
        requestFromProviders(locationManager, Math.min(request.getInterval(), request.getFastestInterval()), request.getSmallestDisplacement(), listener);
        return new PendingResult<>(new Status(0));
    }

    /**
     * Listens on every provider the device has (GPS, network, fused) but the passive one.
     */
    static void requestFromProviders(LocationManager locationManager, long minTimeMillis, float minDistanceMeters, LocationListener listener) {
        for (String provider : locationManager.getAllProviders()) {
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                locationManager.requestLocationUpdates(provider, minTimeMillis, minDistanceMeters, listener, Looper.getMainLooper());
            }
        }
    }
}
