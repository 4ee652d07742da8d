package com.cyretra.essenzaapp.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.a.a.a.k;
import com.a.a.m;
import com.a.a.n;
import com.a.a.s;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.data.models.core.GeofenceModel;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.request.GeofenceTransitionRequest;
import com.cyretra.essenzaapp.request.GeofencesRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.e;
import com.google.android.gms.common.api.j;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.b_2;
import com.google.android.gms.location.g;
import com.google.android.gms.nearby.messages.MessageFilter;
import com.google.android.gms.nearby.messages.Strategy;
import com.google.android.gms.nearby.messages.f;
import com.google.android.gms.nearby.messages.h;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import memberclicks.aira.org.R;

/**
 * Singleton that fetches geofences, registers them and beacon subscriptions with Play services,
 * and requests location updates. setContext must be called before any other use.
 */
public class LocationTracker implements e.b_2, e.c_2 {

    public enum TransitionType {ENTERED, EXITED}

    private static volatile LocationTracker instance = null;
    private e client;
    private Context context;
    private PendingIntent geofencePendingIntent;
    private List<b_2> pendingGeofences = new ArrayList<>();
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

    public static void requestGeofenceRefresh() {
        getInstance().refreshGeofences();
    }

    public static void startClient() {
        getInstance().connect();
    }

    private void refreshGeofences() {
        if (canTrackLocation())
            fetchGeofencesFromApi();
    }

    private boolean canTrackLocation() {
        // All three gates are checked again on each refresh and connect attempt, so revoking any
        // of them stops new registrations.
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

    private void connectClient() {
        if (canTrackLocation()) {
            // If already connected, register at once; otherwise connecting triggers the same work
            // in the onConnected callback.
            if (client != null && client.i()) {
                registerGeofences();
                // Handle beacons
                subscribeBeacons();
            } else {
                if (client == null) {
                    client = new e.a_2(context, this, this).a(
                            g.a).a(com.google.android.gms.nearby.a_2.c, new f.a_2()
                            .a(
                                    2)
                            .a()).b();
                }
                client.e();
            }
        }
    }

    public static boolean lacksLocationPermission(Context context) {
        // True only when both fine and coarse location are denied; either permission alone is
        // enough.
        return (android.support.v4.app.a_2.b(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (android.support.v4.app.a_2.b(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED);

    }

    private void connect() {
        // Assumes connectClient has already built the client; a null client here throws.
        client.g();
    }

    @Override
    public void a(Bundle bundle) {
        Logger.info("EssenzaLocationProvider", "In onConnected...");
        requestLocationUpdates();
        registerGeofences();
        // Handle beacons
        subscribeBeacons();
    }

    private void subscribeBeacons() {
        Logger.debug("EssenzaLocationProvider", "Beacons : Subscribing for background updates.");

        final h subscribeOptions =
                new h.a_2().a(Strategy.b).a(buildBeaconFilter()).a();

        // Unsubscribes the pending intent first and subscribes only if that succeeded, so filters
        // from a previous geofence list are replaced.
        com.google.android.gms.nearby.a_2.d.a(client, beaconPendingIntent()).a(
                new j<Status>() {
                    @Override
                    public void a(Status status) {
                        Logger.info("EssenzaLocationProvider", "Beacons : un-subscribe - " + status.b());
                        if (status.c()) {
                            com.google.android.gms.nearby.a_2.d.a(client, beaconPendingIntent(), subscribeOptions)
                                    .a(new j<Status>() {
                                        @Override
                                        public void a(Status status) {
                                            Logger.info("EssenzaLocationProvider", "Beacons : subscribe - " + status.b());
                                        }
                                    });
                        }
                    }
                });
    }

    private MessageFilter buildBeaconFilter() {
        MessageFilter.a_2 builder = new MessageFilter.a_2();
        // Always adds the Eddystone UID type filter, even when no beacon geofence passes
        // validation.
        builder.a();

        for (GeofenceModel geo : getGeofences()) {
            if(geo.isBeacon() && isValidBeaconId(geo.getEddystoneBeaconID())){
                try {
                    // Ids the filter builder rejects are logged and skipped so one bad entry does
                    // not drop the rest.
                    builder.a(geo.getEddystoneBeaconID(),null);
                }catch (IllegalArgumentException ex){
                    ex.printStackTrace();
                }
            }
        }
        return builder.b();
    }

    private boolean isValidBeaconId(String eddystoneID){
        // If it is null, has incorrect length or is not hex the id is not valid
        return eddystoneID != null && matches(eddystoneID) && eddystoneID.length() == 20;
    }

    private boolean matches(String string) {
        return string.matches("[0-9A-Fa-f]+");
    }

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


        // Interval and fastest interval are minutes converted to milliseconds: for example 15 min
        // gives 900000 ms and 5 min gives 300000 ms.
        LocationRequest request = LocationRequest.a().a(102).a((long) (maximumMinutes * 60 * 1000)).b(minimumMinutes * 60 * 1000).a((float) meters);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one pending intent, so repeated calls
        // replace the earlier update request.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, LocationUpdateHandler.class), PendingIntent.FLAG_UPDATE_CURRENT);

        g.b.a(client, request, pendingIntent);

    }

    @Override
    public void a(int i) {
        Logger.error("EssenzaLocationProvider", "Connection suspended to google play services api");
    }

    @Override
    public void a(ConnectionResult connectionResult) {
        Logger.error("EssenzaLocationProvider", "Error connecting to google play services api");
    }

    private void fetchGeofencesFromApi() {
        MobileAppPayload payload = PayloadRepository.loadSavedPayload();
        String euid = PayloadRepository.getSavedUniqueId();

        if (payload != null && payload.getPartnerClient() != null && euid != null && !euid.isEmpty()) {
            // create request queue
            final m queue = k.a(context);

            final GeofencesRequest request = new GeofencesRequest(true, euid, payload,
                    new n.b_2<List<GeofenceModel>>() {
                        @Override
                        public void a(List<GeofenceModel> geofences) {
                            Logger.info("EssenzaLocationProvider", String.format(Locale.getDefault(), "GeofencesDataRequest onResponse, geofence count: %d", geofences != null ? geofences.size() : 0));
                            // The in-memory list is replaced before connecting, so
                            // registerGeofences and the beacon filter see the new data.
                            cachedGeofences = geofences;
                            // Cache the data
                            cacheGeofences(geofences);
                            // No longer need the queue so release the resources
                            queue.b();
                            // Registration happens only after a successful fetch; on error the
                            // previous registrations stay in place.
                            connectClient();
                        }
                    },

                    new n.a_2() {

                        @Override
                        public void a(s error) {
                            Logger.debug("EssenzaLocationProvider", "Error GeofencesDataRequest. Message: " + error.getMessage(), error.getCause());
                            // No longer need the queue so release the resources
                            queue.b();
                        }
                    });

            // add device request to queue to invoke the api
            queue.a(request);
        } else {
            Logger.error("EssenzaLocationProvider", "Payload or euid is null, cannot make api call - GeofencesDataRequest");
        }
    }

    private void cacheGeofences(List<GeofenceModel> fences) {
        PreferenceStore.putString("GEOFENCE_DATA_CACHE_KEY", GeofenceModel.toJsonString(fences));
    }

    private static List<GeofenceModel> loadCachedGeofences() {
        return GeofenceModel.getFromJsonString(PreferenceStore.getString("GEOFENCE_DATA_CACHE_KEY"));
    }

    private void registerGeofences() {
        // Nothing is registered until geofences are fetched in this process; the cache read in
        // getGeofences does not fill pendingGeofences.
        if (cachedGeofences == null || cachedGeofences == null) {
            return;
        }

        pendingGeofences.clear();
        for (GeofenceModel geo : cachedGeofences) {
            // Beacon entries use Nearby subscriptions instead of geofences.
            if (geo.isBeacon())
                continue;
            pendingGeofences.add(new b_2.a_2()
                    .a(String.valueOf(geo.getiD()))
                    .a(geo.getGeofencesShapeData().getCenter().getLat(), geo.getGeofencesShapeData().getCenter().getLng(), geo.getGeofencesShapeData().getRadius().floatValue())
                            // No expiration
                    .a(-1L)
                            // Report on entry and exit
                    .a(3)
                    .a());
        }

        addGeofences();
    }

    private GeofencingRequest buildGeofencingRequest() {
        GeofencingRequest.a_2 builder = new GeofencingRequest.a_2();

        // Initial trigger 1 reports an enter event at once if the device is already inside a
        // fence.
        builder.a(1);

        // Add the geofences to be monitored by geofencing service.
        builder.a(pendingGeofences);

        // Return a GeofencingRequest.
        return builder.a();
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
        // Existing geofences for this pending intent are removed first; new ones are added only in
        // the result callback, even if removal failed.
        g.c.a(
                client,
                getGeofencePendingIntent()
        ).a(new j<Status>() {
            @Override
            public void a(Status status) {
                // With an empty list the removal still runs, which clears all previously
                // registered fences.
                if (!pendingGeofences.isEmpty()) {
                    try {
                        g.c.a(client, buildGeofencingRequest(), getGeofencePendingIntent()).a(new j<Status>() {
                            @Override
                            public void a(Status status) {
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
     * Each call builds its own queue and stops it after the single response or error.
     */
    public static void reportRegionEvent(final Context context, String id, TransitionType transition) {
        MobileAppPayload payload = PayloadRepository.loadSavedPayload();
        String euid = PayloadRepository.getSavedUniqueId();

        if (payload != null && payload.getPartnerClient() != null && euid != null && !euid.isEmpty()) {
            // create request queue
            final m queue =  k.a(context);

            final GeofenceTransitionRequest request = new GeofenceTransitionRequest(transition, id, euid, payload,
                    new n.b_2<Void>() {
                        @Override
                        public void a( Void response) {
                            Logger.info("EssenzaLocationProvider", "InformRegionEventRequest onResponse");
                            // No longer need the queue so release the resources
                            queue.b();
                        }
                    },

                    new n.a_2() {

                        @Override
                        public void a(s error) {
                            Logger.debug("EssenzaLocationProvider", "Error InformRegionEventRequest. Message: " + error.getMessage(), error.getCause());
                            // No longer need the queue so release the resources
                            queue.b();
                        }
                    });

            // add device request to queue to invoke the api
            queue.a(request);
        } else {
            Logger.error("EssenzaLocationProvider", "Payload or euid is null, cannot make api call - InformRegionEventRequest ");
        }
    }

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
     * Lazily loads from the preference cache; may return whatever the cache parser gives for a
     * missing entry.
     */
    public static List<GeofenceModel> getGeofences() {
        // Load the geofences from the cache store if we have not already done so
        if (getInstance().cachedGeofences == null) {
            getInstance().cachedGeofences = loadCachedGeofences();
        }

        return getInstance().cachedGeofences;
    }
}
