package com.cyretra.essenzaapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.location.BeaconMessageReceiver;
import com.cyretra.essenzaapp.location.GeofenceTransitionsIntentService;
import com.cyretra.essenzaapp.location.LocationUpdateHandler;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import memberclicks.aira.org.R;

/**
 * Job 17: location consent and permission, geofences from the API, location and geofence reports,
 * beacon sightings. The location services read the payload the app saved in the preferences, which
 * only the first start of a test class fetches and saves (later starts keep the payload in memory
 * while the preferences are new), so the consent test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LocationTest extends AppTestCase {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    @Test
    public void consentGeofencesLocationTransitionAndBeacon() {
        Application application = RuntimeEnvironment.getApplication();
        MainActivity activity = startApp();
        waitFor("the location prompt", () -> locationPrompt(activity) != null);
        locationPrompt(activity).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new String[]{FINE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(application).grantPermissions(FINE);
        activity.onRequestPermissionsResult(7329, new String[]{FINE}, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locationManager = (LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        waitFor("location updates and geofences requested", () -> shadowOf(locationManager).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size() == 2);
        android.location.LocationRequest request = shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0);
        assertEquals("the payload's thresholds: 100 m, 5 minutes at the fastest", "100.0 m, 300000 ms",
                request.getMinUpdateDistanceMeters() + " m, " + request.getIntervalMillis() + " ms");

        int locations = server.recorded("location").size();
        int transitions = server.recorded("geofenceTransition").size();
        Location inFence501 = new Location(LocationManager.GPS_PROVIDER);
        inFence501.setLatitude(38.8952);
        inFence501.setLongitude(-77.0365);
        inFence501.setTime(1700000000000L);
        shadowOf(locationManager).simulateLocation(inFence501);
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices(application);
        waitFor("the location and the geofence entry posted", () -> server.recorded("location").size() > locations
                && server.recorded("geofenceTransition").size() > transitions);
        String posted = server.recorded("location").get(locations);
        assertTrue(posted, posted.contains("\"Latitude\":38.8952") && posted.contains("\"EssenzaUniqueId\":\"" + PayloadRepository.getSavedUniqueId()));
        assertTrue(server.recorded("geofenceTransition").get(transitions).contains("geoFenceId=501&isEntering=true"));

        new BeaconMessageReceiver().onReceive(application, beaconFound("edd1ebeac04e5defa017"));
        waitFor("the beacon entry posted", () -> server.recorded("geofenceTransition").size() > transitions + 1);
        assertTrue(server.recorded("geofenceTransition").get(transitions + 1).contains("geoFenceId=503&isEntering=true"));
    }

    @Test
    public void declinedConsentAsksNoPermissionAndIsNotAskedAgain() {
        MainActivity activity = startApp();
        waitFor("the location prompt", () -> locationPrompt(activity) != null);
        locationPrompt(activity).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());

        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("no second prompt", null, locationPrompt(activity));
        assertEquals(null, shadowOf(activity).getLastRequestedPermission());
    }

    /** The prompt of this activity; activities of earlier tests in the class still get the app's events. */
    private static AlertDialog locationPrompt(MainActivity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity
                    && activity.getString(R.string.sendLocationToApi_prompt_title).equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Runs the services the app's pending intents started, as Android would. */
    static void runStartedServices(Application application) {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            String service = intent.getComponent().getClassName();
            if (service.equals(LocationUpdateHandler.class.getName())) {
                Robolectric.buildService(LocationUpdateHandler.class, intent).create().startCommand(0, 1);
            } else if (service.equals(GeofenceTransitionsIntentService.class.getName())) {
                Robolectric.buildService(GeofenceTransitionsIntentService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    /** A Nearby found-message intent, as the Play services stand-in reads it, for an Eddystone UID beacon. */
    static Intent beaconFound(String namespace) {
        byte[] content = new byte[16];
        for (int i = 0; i < 10; i++) {
            content[i] = (byte) Integer.parseInt(namespace.substring(2 * i, 2 * i + 2), 16);
        }
        Bundle message = new Bundle();
        message.putString("namespace", "__reserved_namespace");
        message.putString("type", "__eddystone_uid");
        message.putByteArray("content", content);
        ArrayList<Bundle> messages = new ArrayList<>();
        messages.add(message);
        return new Intent().putParcelableArrayListExtra("com.google.android.gms.nearby.messages.FOUND_MESSAGES", messages);
    }
}
