/*
 * Exercises the location features end to end. The tests cover the consent prompt and the
 * permission request, the location updates and geofences requested from the LocationManager, and a
 * location report and geofence entry posted to the API. They also cover a beacon sighting reported
 * as a geofence entry. Robolectric does not run the services the app's pending intents start, so
 * runStartedServices builds and starts each one. A separate test feeds GeofencesRequest a JSON
 * object through its own Volley queue to check that it fails with a ParseError.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NoCache;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.location.BeaconMessageReceiver;
import com.cyretra.essenzaapp.request.GeofencesRequest;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HexFormat;
import java.util.concurrent.atomic.AtomicReference;

import memberclicks.aira.org.R;

/**
 * Location consent and permission, geofences from the API, location and geofence reports,
 * beacon sightings; a malformed geofence answer is an error. The location services read the
 * payload the app saved in the preferences, which only a test class's first start saves (later
 * ones find it in memory), so the consent test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest extends AppTestCase {
    /**
     * This is the only permission that the consent prompt leads to.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void consentGeofencesLocationTransitionAndBeacon() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        MainActivity activity = startApp();
        waitFor("the location prompt", () -> locationPrompt(activity) != null);
        // Accepting consent is what leads to the runtime permission request checked next.
        locationPrompt(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(application).grantPermissions(FINE);
        // The permission is granted in the shadow first, and the result is then handed to the
        // activity directly because Robolectric shows no permission dialog.
        activity.onRequestPermissionsResult(7329, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        // Two GPS listeners are expected, one for the location updates and one for the geofences.
        waitFor("location updates and geofences requested", () -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 2);
        android.location.LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals("the payload's thresholds: 100 m, 5 minutes at the fastest", "100.0 m, 300000 ms",
                request.getMinUpdateDistanceMeters() + " m, " + request.getIntervalMillis() + " ms");

        // Counts are taken before the location change, so the waits below only see the reports it
        // causes.
        int locations = server.recorded("location").size();
        int transitions = server.recorded("geofenceTransition").size();
        Location inFence501 = new Location(LocationManager.GPS_PROVIDER);
        inFence501.setLatitude(38.8952);
        inFence501.setLongitude(-77.0365);
        // The point lies inside geofence 501, so this one location change should post both a
        // location and an entry for 501.
        shadowOf(locationManager).simulateLocation(inFence501);
        shadowOf(Looper.getMainLooper()).idle();
        // Updates reach the app through pending intents that start services, and those services
        // only run once they are started here.
        runStartedServices(application);
        waitFor("the location and the geofence entry posted", () -> server.recorded("location").size() > locations
                && server.recorded("geofenceTransition").size() > transitions);
        String posted = server.recorded("location").get(locations);
        // The location post carries the device's unique id as saved in the preferences.
        assertTrue(posted, posted.contains("\"Latitude\":38.8952") && posted.contains("\"EssenzaUniqueId\":\"" + PayloadRepository.getSavedUniqueId()));
        assertTrue(server.recorded("geofenceTransition").get(transitions).contains("geoFenceId=501&isEntering=true"));

        // Calling the receiver directly delivers a beacon sighting, which should post an entry for
        // geofence 503 after the earlier entry for 501.
        new BeaconMessageReceiver().onReceive(application, beaconFound("edd1ebeac04e5defa017"));
        waitFor("the beacon entry posted", () -> server.recorded("geofenceTransition").size() > transitions + 1);
        assertTrue(server.recorded("geofenceTransition").get(transitions + 1).contains("geoFenceId=503&isEntering=true"));
    }

    @Test
    public void declinedConsentAsksNoPermissionAndIsNotAskedAgain() {
        MainActivity activity = startApp();
        waitFor("the location prompt", () -> locationPrompt(activity) != null);
        // Declining must not lead to a permission request.
        locationPrompt(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Resuming again checks that the refusal is remembered: there is no new prompt and still
        // no request.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no second prompt", locationPrompt(activity));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void malformedGeofencesReachTheErrorListener() {
        AtomicReference<VolleyError> error = new AtomicReference<>();
        // The queue has no cache, and its network answers every request with the same JSON object,
        // so no server is involved.
        RequestQueue queue = new RequestQueue(new NoCache(), request -> new NetworkResponse("{\"Message\":\"busy\"}".getBytes(StandardCharsets.UTF_8)));
        queue.start();
        // GeofencesRequest expects an array, so the success listener fails the test if the object
        // is accepted.
        queue.add(new GeofencesRequest(true, "device", null, geofences -> fail("geofences from an object"), error::set));
        waitFor("the error", () -> error.get() != null);
        // The queue's threads are stopped so they do not outlive the test.
        queue.stop();
        assertTrue(error.get() instanceof ParseError);
    }

    /** The location prompt on screen. */
    private static AlertDialog locationPrompt(MainActivity activity) {
        // Searches every shown dialog, not just the latest one, and matches on the prompt's title.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && activity.getString(R.string.sendLocationToApi_prompt_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Runs the location services the app's pending intents started, as Android would. */
    @SuppressWarnings("unchecked")
    private static void runStartedServices(Application application) throws ClassNotFoundException {
        Intent intent;
        // Drains the queue of started services; those in a location package are built and started
        // with flags 0 and start id 1.
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            // Other services are taken off the queue without being run.
            if (intent.getComponent().getClassName().contains(".location.")) {
                Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent).create().startCommand(0, 1);
            }
        }
    }

    /** A Nearby found-message intent, as the Play services stand-in reads it, for an Eddystone UID beacon. */
    private static Intent beaconFound(String namespace) {
        // Fills the bundle fields the receiver reads: namespace, type and content bytes.
        Bundle message = new Bundle();
        message.putString("namespace", "__reserved_namespace");
        message.putString("type", "__eddystone_uid");
        // The content is the 20 hex digits given, which make 10 bytes, followed by 6 instance
        // bytes, giving the 16 bytes of an Eddystone UID.
        message.putByteArray("content", HexFormat.of().parseHex(namespace + "000000000001"));
        ArrayList<Bundle> messages = new ArrayList<>(Collections.singletonList(message));
        return new Intent().putParcelableArrayListExtra("com.google.android.gms.nearby.messages.FOUND_MESSAGES", messages);
    }
}
