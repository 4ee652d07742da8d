/*
 * Receives fused-provider location updates through the PendingIntent that LocationTracker
 * registers, and posts each one to the server. Each intent is handled on the IntentService worker
 * thread. Logging and preferences are set up, and the location is read from the
 * KEY_LOCATION_CHANGED extra. sendLocation then re-checks the saved payload, the unique id, the
 * offline GPS setting and the send preference before blocking on the request for up to ten
 * seconds.
 */
package com.cyretra.essenzaapp.location;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.data.models.core.LocationUpdate;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.request.LocationUpdateRequest;
import com.google.android.gms.location.FusedLocationProviderApi;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import memberclicks.aira.org.R;

public class LocationUpdateHandler extends IntentService {

    public LocationUpdateHandler() {
        super("com.cyretra.essenzaapp.location.LocationUpdateHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            // Logger is set up with this service before anything in the intent logs.
            Logger.init(this);

            final String TAG = "EssenzaLocationProvider:LocationUpdateHandler";
            // Set the shared preference context so that we can read and write
            PreferenceStore.setContext(this);

            // send location to api
            Location location = intent.getParcelableExtra(FusedLocationProviderApi.KEY_LOCATION_CHANGED);
            // An intent without a location extra is ignored and nothing is sent.
            if (location != null) {
                Logger.info(TAG, "got new location. Lat/Long: " + String.format("%s,%s", location.getLatitude(), location.getLongitude()));

                sendLocation(location);
            }
        }
    }

    private void sendLocation(Location location) {
        final String TAG = "EssenzaLocationProvider:LocationUpdateHandler";
        MobileAppPayload payload = PayloadRepository.loadSavedPayload();
        String euid = PayloadRepository.getSavedUniqueId();

        // The checks run again at send time, so turning off offline GPS in the payload or clearing
        // the preference stops sending even while updates still arrive.
        if (payload != null && payload.getPartnerClient() != null && euid != null && !euid.isEmpty()) {

            if (!payload.getAppSettings().isAllowOfflineGPS()) {
                Logger.error(TAG, "Payload allowOfflineGPS is false, skipping sending location to api");
                return;
            }

            boolean send = PreferenceStore.getBoolean(this.getString(R.string.pref_sendLocationToApi),false);
            if(!send){
                Logger.info(TAG, "pref_sendLocationToApi is false or not set - skipping sending location to api.");
                return;
            }

            // create request queue
            final RequestQueue queue = Volley.newRequestQueue(this);
            // The future lets this worker thread wait for the request, so onHandleIntent does not
            // return while it is still running.
            final RequestFuture<Void> future = RequestFuture.newFuture();
            final LocationUpdateRequest request = new LocationUpdateRequest(LocationUpdate.get(euid, location), payload, future,

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug(TAG, "Error posting location update. Message: " + error.getMessage(), error.getCause());
                        }
                    });

            // add device request to queue to invoke the api and wait for the result in same background thread
            queue.add(request);
            // Interruption, execution failure and the ten-second timeout are each only logged, so
            // a failed update is dropped, not retried; finally stops this request's queue in every
            // case.
            try {
                // Waits for the request to complete with a synchronous callback.
                future.get(10L, TimeUnit.SECONDS);
                Logger.info(TAG, "Successfully finished sending location update to api");
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logger.debug(TAG, "Exception thrown while waiting for location update request. Message: " + e.getMessage(), e);
            } finally {
                queue.stop();
            }
        } else {
            Logger.error(TAG, "Payload or euid is null, can't send location to api");
        }
    }
}
