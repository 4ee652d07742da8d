/*
 * Opens the settings screen from the drawer and flips its preferences by clicking them, then
 * checks the effects. Location updates fed to the location service reach the server's location
 * endpoint only after the send-location switch is turned on. Pushes raise a notification only
 * while the notification switch is on. The ringtone part runs the picker round trip through the
 * intents the shadow activity records as started for a result.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.preference.Preference;

import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.download.PreferenceStore;
import com.cyretra.essenzaapp.location.LocationUpdateHandler;
import com.cyretra.essenzaapp.views.SettingsFragment;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import memberclicks.aira.org.R;

/**
 * The settings screen's switches and ringtone choice change what the app does. The
 * location service reads the payload the app saved in the preferences, which only a test class's
 * first start saves (later ones find it in memory), so the location test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest extends AppTestCase {
    @Test
    public void locationSwitchDecidesWhetherLocationsAreSent() {
        SettingsFragment settings = openSettings();
        // Takes a baseline count so the assertions look only at calls this test makes, not at
        // earlier ones.
        int locations = server.recorded("location").size();
        handleLocation(10.5);
        assertEquals("nothing sent while switched off", locations, server.recorded("location").size());

        // One click flips the switch. It starts off, as the first update sending nothing shows.
        switchOver(settings, R.string.pref_sendLocationToApi);
        handleLocation(20.5);
        assertEquals(locations + 1, server.recorded("location").size());
        // The new call is the first one after the baseline. For example, with 3 earlier calls it
        // is get(3).
        assertTrue(server.recorded("location").get(locations).contains("\"Latitude\":20.5"));
    }

    @Test
    public void notificationSwitchAndRingtoneChoice() {
        // The sound saved earlier has since been removed from the device.
        PreferenceStore.putString(RuntimeEnvironment.getApplication().getString(R.string.pref_notificationRingtone), "content://media/external/audio/media/404");
        SettingsFragment settings = openSettings();
        assertNotNull(receivePush("2002"));
        switchOver(settings, R.string.pref_enableNotifications);
        // The same push that produced a notification before now yields null, because the switch is
        // off.
        assertNull("no notification while switched off", receivePush("2002"));

        Preference ringtone = settings.findPreference(settings.getString(R.string.pref_notificationRingtone));
        assertNull("no title for a sound that is gone", ringtone.getSummary());
        ShadowActivity activity = shadowOf(settings.getActivity());
        Uri chosen = Settings.System.DEFAULT_ALARM_ALERT_URI;
        // The device can play any sound, so the summary can name the ringtone.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The click must start the ringtone picker for a result, and the shadow activity records
        // that start without launching anything.
        ringtone.performClick();
        Intent picker = activity.getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        // Feeds the picker's answer back as if the user had chosen the default alarm sound.
        activity.receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        // The summary updates asynchronously. It counts as named only once it is set and differs
        // from the silent label.
        waitFor("the ringtone named", () -> ringtone.getSummary() != null && !settings.getString(R.string.ringToneSilent).equals(ringtone.getSummary().toString()));
        assertEquals("kept where the notification channel is made from", chosen.toString(), PreferenceManager
                .getDefaultSharedPreferences(settings.getContext()).getString(settings.getString(R.string.pref_notificationRingtone), null));
        ringtone.performClick();
        // A second click must pass the stored choice as the picker's existing URI, so the picker
        // opens on it.
        assertEquals("the picker opens on the choice", chosen, activity.getNextStartedActivityForResult().intent.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));
    }

    private SettingsFragment openSettings() {
        startReadyApp();
        clickRow("Settings");
        waitFor("settings", () -> FragmentUtility.isSettingsFragment());
        // The cast holds because the wait above confirmed that the content fragment is the
        // settings one.
        return (SettingsFragment) FragmentUtility.getContentFragment();
    }

    private static void switchOver(SettingsFragment settings, int key) {
        // key is a string resource id, and the preference is found by its resolved text.
        settings.findPreference(settings.getString(key)).performClick();
    }

    /** A location update for the app's location service, which handles it on its worker thread. */
    private static void handleLocation(double latitude) {
        Location location = new Location("gps");
        location.setLatitude(latitude);
        LocationUpdateHandler service = Robolectric.buildService(LocationUpdateHandler.class,
                new Intent().putExtra("com.google.android.location.LOCATION", location)).create().startCommand(0, 1).get();
        // The service stopping itself marks the update as handled, whether or not anything was
        // sent.
        waitFor("the location handled", () -> shadowOf(service).isStoppedBySelf());
    }
}
