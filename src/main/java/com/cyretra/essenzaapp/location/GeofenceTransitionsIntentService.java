/*
 * Runs on the IntentService worker thread for each geofencing event delivered through
 * LocationTracker's geofence PendingIntent. Errors are logged with LocationTracker's text for the
 * code. Enter and exit transitions are sent to the server once per triggering geofence, and any
 * other transition type is dropped without a report.
 */
package com.cyretra.essenzaapp.location;

import android.app.IntentService;
import android.content.Intent;

import com.cyretra.essenzaapp.download.Logger;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import java.util.List;

public class GeofenceTransitionsIntentService extends IntentService {

    private static final String TAG = GeofenceTransitionsIntentService.class.getSimpleName();

    public GeofenceTransitionsIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            // Codes that LocationTracker does not map still log, as "Unknown error.".
            String errorMsg = LocationTracker.geofenceErrorMessage(geofencingEvent.getErrorCode());
            Logger.error(TAG, errorMsg);
            return;
        }

        // Test that the reported transition was of interest.
        LocationTracker.TransitionType transition = null;
        int geofenceTransition = geofencingEvent.getGeofenceTransition();
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
            Logger.debug(TAG, "Entered");
            transition = LocationTracker.TransitionType.ENTERED;
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            Logger.debug(TAG, "Exited");
            transition = LocationTracker.TransitionType.EXITED;
        }

        if (transition != null) {
            // Get the geofences that were triggered. A single event can trigger
            // multiple geofences.
            List<Geofence> triggeredGeofences = geofencingEvent
                    .getTriggeringGeofences();

            for (Geofence geofence : triggeredGeofences) {
                // The request id is the GeofenceModel id that registerGeofences set from the
                // server's list, so the server gets back the id it supplied.
                LocationTracker.reportRegionEvent(this, geofence.getRequestId(),transition);
            }
        }
    }
}
