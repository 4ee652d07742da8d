/*
 * Drives location, geofence and beacon tracking through one lazily created singleton that holds
 * the context, the Google API client and the in-memory geofence list. requestGeofenceRefresh
 * checks the payload, the send-location preference and permissions. It then fetches geofences from
 * the server, keeps them in memory and preferences, and connects the client. onConnected starts
 * periodic location updates to LocationUpdateHandler; both it and the already-connected path
 * register circular geofences for GeofenceTransitionsIntentService and subscribe beacon geofences
 * over Nearby for BeaconMessageReceiver. setContext must run before requestGeofenceRefresh, since
 * every instance path reads that context.
 */
package com.cyretra.essenzaapp.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.data.models.core.GeofenceModel;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.request.GeofenceTransitionRequest;
import com.cyretra.essenzaapp.request.GeofencesRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.nearby.Nearby;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.MessagesOptions;
import com.google.android.gms.nearby.messages.SubscribeOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import memberclicks.aira.org.R;

public class LocationTracker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    public enum TransitionType {ENTERED, EXITED}

    /**
     * Written once under the class lock in getInstance; volatile so the unlocked first check sees
     * a fully built instance.
     */
    private static volatile LocationTracker instance = null;
    /**
     * Built on the first connectClient and kept afterwards; disconnectClient does not clear it, so
     * a later refresh reconnects the same client.
     */
    private GoogleApiClient client;
    private Context context;
    private PendingIntent geofencePendingIntent;
    /**
     * Rebuilt by registerGeofences from the non-beacon entries and read later, inside the
     * removeGeofences callback, by buildGeofencingRequest.
     */
    private List<Geofence> pendingGeofences = new ArrayList<>();
    /**
     * null means not loaded yet: getGeofences fills it from preferences on demand, and a
     * successful fetch replaces it with the server's list.
     */
    private List<GeofenceModel> cachedGeofences = null;

    private static LocationTracker getInstance() {
        if (instance == null) {
            synchronized (LocationTracker.class) {
                if (instance == null) {
                    instance = new LocationTracker();
                }
            }
        }

        return instance;
    }

    public static void setContext(Context context) {
        getInstance().context = context;
    }

    /**
     * Entry point for a full refresh; it does nothing unless canTrackLocation passes, and all work
     * after the fetch happens asynchronously in its response callback.
     */
    public static void requestGeofenceRefresh() {
        getInstance().refreshGeofences();
    }

    public static void stopClient() {
        getInstance().disconnectClient();
    }

    private void refreshGeofences() {
        if (canTrackLocation())
            fetchGeofencesFromApi();
    }

    /**
     * All three gates must pass: the payload is ready with offline GPS allowed, the send-location
     * preference is true (absent counts as false), and at least one location permission is
     * granted. The || short-circuit keeps getPayload from being read before the payload is ready.
     */
    private boolean canTrackLocation() {
        if (!PayloadRepository.isPayloadReady() || !PayloadRepository.getPayload().getAppSettings().isAllowOfflineGPS()) {
            Logger.info("EssenzaLocationProvider", "Payload isn't ready, or GPS isn't allowed - not going to set up the location api client.");
            return false;
        }

        boolean send = PreferenceStore.getBoolean(context.getString(R.string.pref_sendLocationToApi),false);
        if(!send){
            Logger.info("EssenzaLocationProvider", "pref_sendLocationToApi is false or not set - not going to set up the location api client.");
            return false;
        }

        if (lacksLocationPermission(context)) {
            Logger.info("EssenzaLocationProvider", "API 23 permissions not granted for location - not going to set up the location api client.");
            return false;
        }

        return true;
    }

    /**
     * Only reached from the fetch response, so the gates are checked again at that later time. A
     * connected client gets its geofences and beacons refreshed directly, because onConnected will
     * not fire again; otherwise onConnected does that work once the connection completes.
     */
    private void connectClient() {
        if (canTrackLocation()) {
            if (client != null && client.isConnected()) {
                registerGeofences();
                // Handle beacons
                subscribeBeacons();
            } else {
                if (client == null) {
                    // This object is registered for both connection callbacks, and the client
                    // carries the location and Nearby Messages APIs.
                    client = new GoogleApiClient.Builder(context, this, this).addApi(
                            LocationServices.API).addApi(Nearby.MESSAGES_API, new MessagesOptions.Builder()
                            .setPermissions(
                                    2)
                            .build()).build();
                }
                client.connect();
            }
        }
    }

    /**
     * True only when both fine and coarse location are denied, so either permission alone is
     * enough to track.
     */
    public static boolean lacksLocationPermission(Context context) {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);

    }

    private void disconnectClient() {
        // Nothing to do when connectClient never built the client.
        if (client != null) {
            client.disconnect();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Logger.info("EssenzaLocationProvider", "In onConnected...");
        // Location updates are requested only here, once per connection, while the geofence and
        // beacon steps also repeat on refreshes against an already connected client.
        requestLocationUpdates();
        registerGeofences();
        // Handle beacons
        subscribeBeacons();
    }

    private void subscribeBeacons() {
        Logger.debug("EssenzaLocationProvider", "Beacons : Subscribing for background updates.");

        final SubscribeOptions subscribeOptions =
                new SubscribeOptions.Builder().setStrategy(Strategy.BLE_ONLY).setFilter(buildBeaconFilter()).build();

        // The previous subscription is removed first, and subscribe runs only if that succeeded,
        // so the new filter, built now from the current geofences, takes over; a failed
        // unsubscribe is only logged and no new subscription is made.
        Nearby.Messages.unsubscribe(client, beaconPendingIntent()).setResultCallback(
                new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        Logger.info("EssenzaLocationProvider", "Beacons : un-subscribe - " + status.getStatusMessage());
                        if (status.isSuccess()) {
                            Nearby.Messages.subscribe(client, beaconPendingIntent(), subscribeOptions)
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            Logger.info("EssenzaLocationProvider", "Beacons : subscribe - " + status.getStatusMessage());
                                        }
                                    });
                        }
                    }
                });
    }

    private MessageFilter buildBeaconFilter() {
        MessageFilter.Builder builder = new MessageFilter.Builder();
        // Always includes all of this app's own message types, even when no beacon geofence passes
        // validation.
        builder.includeAllMyTypes();

        // Beacon geofences whose id fails isValidBeaconId are left out. Each accepted id is passed
        // as the Eddystone namespace with a null instance, and the catch means one rejected id
        // skips only that entry.
        for (GeofenceModel geo : getGeofences()) {
            if(geo.isBeacon() && isValidBeaconId(geo.getEddystoneBeaconID())){
                try {
                    builder.includeEddystoneUids(geo.getEddystoneBeaconID(),null);
                }catch (IllegalArgumentException ex){
                    ex.printStackTrace();
                }
            }
        }
        return builder.build();
    }

    /**
     * Example: "00112233445566778899" (20 hex digits) passes, while a 19-digit id or one
     * containing 'g' is rejected.
     */
    private boolean isValidBeaconId(String eddystoneID){
        // If it is null, has incorrect length or is not hex the id is not valid
        return eddystoneID != null && isHex(eddystoneID) && eddystoneID.length() == 20;
    }

    private boolean isHex(String string) {
        // The + needs at least one character, so an empty string is not hex.
        return string.matches("[0-9A-Fa-f]+");
    }

    /**
     * Rebuilt on each call with request code 0 and the same target, so Android hands back the same
     * PendingIntent each time; that is what lets unsubscribe cancel the earlier subscribe.
     */
    private PendingIntent beaconPendingIntent() {
         return PendingIntent.getBroadcast(context, 0,
                new Intent(context, BeaconMessageReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

    }

    private void requestLocationUpdates() {
        MobileAppPayload payload = PayloadRepository.getPayload();

        // Defaults
        int meters = 500;
        int minimumMinutes = 5;
        int maximumMinutes = 15;

        // Each setting replaces its default only when it is above zero, so a missing or zero value
        // keeps 500 metres, 5 minutes and 15 minutes.
        if (payload != null && payload.getAppSettings() != null) {
            if (payload.getAppSettings().getMinimumDeviceLocationMetersToReport() > 0) {
                meters = payload.getAppSettings().getMinimumDeviceLocationMetersToReport();
            }

            if (payload.getAppSettings().getMinimumDeviceLocationMinutesToReport() > 0) {
                minimumMinutes = payload.getAppSettings().getMinimumDeviceLocationMinutesToReport();
            }

            if (payload.getAppSettings().getMaximumDeviceLocationMinutesToReport() > 0) {
                maximumMinutes = payload.getAppSettings().getMaximumDeviceLocationMinutesToReport();
            }
        }

        Logger.info("EssenzaLocationProvider", String.format("Connected to google play services api for location services, about to call LocationServices.FusedLocationApi.requestLocationUpdates with meters: %d, minimumMinutes: %d, maximumMinutes: %d", meters, minimumMinutes, maximumMinutes));


        // Minutes become milliseconds: with the defaults the interval is 15 * 60 * 1000 = 900000
        // ms and the fastest interval 300000 ms, and the smallest displacement holds back updates
        // until the device has moved that many metres.
        LocationRequest request = LocationRequest.create().setPriority(102).setInterval(maximumMinutes * 60 * 1000).setFastestInterval(minimumMinutes * 60 * 1000).setSmallestDisplacement(meters);
        // Updates are delivered as service intents to LocationUpdateHandler; request code 0 with
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for it.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, LocationUpdateHandler.class), PendingIntent.FLAG_UPDATE_CURRENT);

        LocationServices.FusedLocationApi.requestLocationUpdates(client, request, pendingIntent);

    }

    @Override
    public void onConnectionSuspended(int cause) {
        Logger.error("EssenzaLocationProvider", "Connection suspended to google play services api");
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Logger.error("EssenzaLocationProvider", "Error connecting to google play services api");
    }

    private void fetchGeofencesFromApi() {
        // Reads the payload and unique id saved in storage, not the in-memory payload, and makes
        // no request unless a partner client and a non-empty id are present.
        MobileAppPayload payload = PayloadRepository.loadSavedPayload();
        String euid = PayloadRepository.getSavedUniqueId();

        if (payload != null && payload.getPartnerClient() != null && euid != null && !euid.isEmpty()) {
            // create request queue
            final RequestQueue queue = Volley.newRequestQueue(context);

            // A queue is created for this one fetch and stopped in both callbacks once the request
            // has finished.
            final GeofencesRequest request = new GeofencesRequest(true, euid, payload,
                    new Response.Listener<List<GeofenceModel>>() {
                        @Override
                        public void onResponse(List<GeofenceModel> geofences) {
                            Logger.info("EssenzaLocationProvider", String.format(Locale.getDefault(), "GeofencesDataRequest onResponse, geofence count: %d", geofences != null ? geofences.size() : 0));
                            // Assigned before connectClient so that registerGeofences and
                            // buildBeaconFilter, which it triggers, read this new list.
                            cachedGeofences = geofences;
                            // Cache the data
                            cacheGeofences(geofences);
                            // No longer need the queue so release the resources
                            queue.stop();
                            connectClient();
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On error the earlier in-memory and stored geofences stay as they
                            // were, and the client is not connected.
                            Logger.debug("EssenzaLocationProvider", "Error GeofencesDataRequest. Message: " + error.getMessage(), error.getCause());
                            // No longer need the queue so release the resources
                            queue.stop();
                        }
                    });

            // add device request to queue to invoke the api
            queue.add(request);
        } else {
            Logger.error("EssenzaLocationProvider", "Payload or euid is null, cannot make api call - GeofencesDataRequest");
        }
    }

    private void cacheGeofences(List<GeofenceModel> fences) {
        // Written and read under the same preferences key, so the list stored after a fetch is
        // what getGeofences loads while the in-memory field is still null.
        PreferenceStore.putString("GEOFENCE_DATA_CACHE_KEY", GeofenceModel.toJsonString(fences));
    }

    private static List<GeofenceModel> loadCachedGeofences() {
        return GeofenceModel.getFromJsonString(PreferenceStore.getString("GEOFENCE_DATA_CACHE_KEY"));
    }

    private void registerGeofences() {
        if (cachedGeofences == null || cachedGeofences == null) {
            return;
        }

        // Cleared first so the list holds only entries from the current cache and nothing from an
        // earlier registration.
        pendingGeofences.clear();
        for (GeofenceModel geo : cachedGeofences) {
            // Beacon entries are skipped here because they are tracked through the Nearby filter;
            // each other entry becomes a circle from its shape's center and radius, with its id as
            // the request id.
            if (geo.isBeacon())
                continue;
            pendingGeofences.add(new Geofence.Builder()
                    .setRequestId(String.valueOf(geo.getID()))
                    .setCircularRegion(geo.getGeofencesShapeData().getCenter().getLat(), geo.getGeofencesShapeData().getCenter().getLng(), geo.getGeofencesShapeData().getRadius().floatValue())
                            // No expiration
                    .setExpirationDuration(Geofence.NEVER_EXPIRE)
                            // Report on entry and exit
                    .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                    .build());
        }

        addGeofences();
    }

    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();

        // With INITIAL_TRIGGER_ENTER, a device already inside a fence gets an enter event as soon
        // as the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);

        // Add the geofences to be monitored by geofencing service.
        builder.addGeofences(pendingGeofences);

        // Return a GeofencingRequest.
        return builder.build();
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reuse the PendingIntent if we already have it.
        if (geofencePendingIntent != null) {
            return geofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceTransitionsIntentService.class);
        // We use FLAG_UPDATE_CURRENT so that we get the same pending intent back when
        // calling addgeofences() and removegeofences().
        geofencePendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return geofencePendingIntent;
    }

    private void addGeofences() {
        // Every geofence under this PendingIntent is removed first, and the add runs in the
        // callback whatever the removal status, so the registered set follows pendingGeofences; an
        // empty list leaves none registered.
        LocationServices.GeofencingApi.removeGeofences(
                client,
                getGeofencePendingIntent()
        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                if (!pendingGeofences.isEmpty()) {
                    try {
                        LocationServices.GeofencingApi.addGeofences(client, buildGeofencingRequest(), getGeofencePendingIntent()).setResultCallback(new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                Logger.debug("EssenzaLocationProvider", "onResult: " + status);
                            }
                        });
                    } catch (SecurityException securityException) {
                        // Catch exception generated if the app does not use ACCESS_FINE_LOCATION permission.
                        securityException.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Static so that the receiver and services can report without the singleton. It uses the
     * caller's context for its own queue, needs the same saved payload, partner client and
     * non-empty id as fetchGeofencesFromApi, and stops the queue on either outcome.
     */
    public static void reportRegionEvent(final Context context, String id, TransitionType transition) {
        MobileAppPayload payload = PayloadRepository.loadSavedPayload();
        String euid = PayloadRepository.getSavedUniqueId();

        if (payload != null && payload.getPartnerClient() != null && euid != null && !euid.isEmpty()) {
            // create request queue
            final RequestQueue queue =  Volley.newRequestQueue(context);

            final GeofenceTransitionRequest request = new GeofenceTransitionRequest(transition, id, euid, payload,
                    new Response.Listener<Void>() {
                        @Override
                        public void onResponse( Void response) {
                            Logger.info("EssenzaLocationProvider", "InformRegionEventRequest onResponse");
                            // No longer need the queue so release the resources
                            queue.stop();
                        }
                    },

                    new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Logger.debug("EssenzaLocationProvider", "Error InformRegionEventRequest. Message: " + error.getMessage(), error.getCause());
                            // No longer need the queue so release the resources
                            queue.stop();
                        }
                    });

            // add device request to queue to invoke the api
            queue.add(request);
        } else {
            Logger.error("EssenzaLocationProvider", "Payload or euid is null, cannot make api call - InformRegionEventRequest ");
        }
    }

    /**
     * Maps three known codes to text; any other code keeps "Unknown error.".
     */
    public static String geofenceErrorMessage(int errorCode) {
        String errorMessage = "Unknown error.";
        switch (errorCode) {
            case 1000:
                errorMessage = "GeoFence not available";
                break;
            case 1001:
                errorMessage = "Too many GeoFences";
                break;
            case 1002:
                errorMessage = "Too many pending intents";
                break;
        }
        return errorMessage;
    }

    /**
     * Shared with the receivers, and the returned list is the instance's own cached object. The
     * lazy load reads preferences, so PreferenceStore needs its context first, and a null load
     * makes the next call try again.
     */
    public static List<GeofenceModel> getGeofences() {
        // Load the geofences from the cache store if we have not already done so
        if (getInstance().cachedGeofences == null) {
            getInstance().cachedGeofences = loadCachedGeofences();
        }

        return getInstance().cachedGeofences;
    }
}
