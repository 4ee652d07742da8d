// Stand-in for Google Play services (com.google.android.gms.location.GeofencingApi).
// The real class is a client of the device's Play services app, which a Robolectric device lacks.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the geofences added, checks each location from Android's LocationManager against them
 * and sends an enter or exit to the geofence's PendingIntent (read back by GeofencingEvent).
 */
public class GeofencingApi {

    private final List<Registration> registrations = new ArrayList<>();
    private Context context;
    private LocationListener listener;
    private Location lastLocation;

    GeofencingApi() {
    }

    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest geofencingRequest, PendingIntent pendingIntent) {
        Context applicationContext = client.getContext().getApplicationContext();
        if (applicationContext != context) {
            // Another application (a new process) starts with no geofences.
            registrations.clear();
            listener = null;
            lastLocation = null;
            context = applicationContext;
        }
        for (Geofence geofence : geofencingRequest.getGeofences()) {
            // A geofence with the same request id replaces the earlier one.
            Iterator<Registration> iterator = registrations.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().geofence.getRequestId().equals(geofence.getRequestId())) {
                    iterator.remove();
                }
            }
            registrations.add(new Registration(geofence, pendingIntent, geofencingRequest.getInitialTrigger()));
        }

        if (listener == null) {
            listener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    checkLocation(location);
                }
            };
            // Locations come from this app's own LocationManager, on every provider but the
            // passive one, with no minimum time or distance. Play services watches geofences
            // itself. Here, geofences are checked only while this process is running.
            FusedLocationProviderApi.requestFromProviders(locationManager(), 0L, 0f, listener);
        }
        if (lastLocation != null) {
            checkLocation(lastLocation);
        }
        // This stub always answers with a success status. Play services can answer with an error
        // status instead, for example when the device's location is turned off.
        return new PendingResult<>(new Status(0));
    }

    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().pendingIntent.equals(pendingIntent)) {
                iterator.remove();
            }
        }
        if (registrations.isEmpty() && listener != null) {
            locationManager().removeUpdates(listener);
            listener = null;
        }
        return new PendingResult<>(new Status(0));
    }

    private synchronized void checkLocation(Location location) {
        lastLocation = location;
        Iterator<Registration> iterator = registrations.iterator();
        while (iterator.hasNext()) {
            Registration registration = iterator.next();
            Geofence geofence = registration.geofence;
            if (SystemClock.elapsedRealtime() > geofence.expirationTime) {
                iterator.remove();
                continue;
            }

            Location center = new Location("");
            center.setLatitude(geofence.latitude);
            center.setLongitude(geofence.longitude);
            boolean inside = location.distanceTo(center) <= geofence.radius;

            // The first check reports what the initial trigger asks for; later checks report changes.
            int transition = 0;
            if (registration.inside == null) {
                if (inside && (registration.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_ENTER) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_ENTER;
                } else if (!inside && (registration.initialTrigger & GeofencingRequest.INITIAL_TRIGGER_EXIT) != 0) {
                    transition = Geofence.GEOFENCE_TRANSITION_EXIT;
                }
            } else if (inside != registration.inside) {
                transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
            }
            registration.inside = inside;

            if (transition != 0 && (geofence.transitionTypes & transition) != 0) {
                ArrayList<String> requestIds = new ArrayList<>();
                requestIds.add(geofence.getRequestId());
                Intent intent = new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                        .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_LIST, requestIds);
                try {
                    registration.pendingIntent.send(context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    iterator.remove();
                }
            }
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private static class Registration {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        // Null until the first location is checked.
        Boolean inside;

        Registration(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
        }
    }
}
