package com.cyretra.essenzaapp.views;

import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.PreferenceStore;

import memberclicks.aira.org.R;

/**
 * Preference screen with optional location settings and a notification ringtone picker.
 */
public class SettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
        // Location preferences appear only when the payload allows offline GPS; otherwise they are
        // left out.
        addLocationPreferences();
        refreshRingtoneSummary();
    }

    private void addLocationPreferences() {
        // should only show the location preferences if the partner allows them
        if(PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getAppSettings().isAllowOfflineGPS())
            addPreferencesFromResource(R.xml.preferences_location);
    }

    private void refreshRingtoneSummary() {
        // force the summary for the notification preference to change
        Preference ringtonePreference = findPreference(getRingtoneKey());
        if(ringtonePreference != null) {
            setRingtoneSummary(ringtonePreference, getSavedRingtone());
        }
    }

    private String getRingtoneKey() {
        return getString(R.string.pref_notificationRingtone);
    }

    private String getSavedRingtone() {
        Preference ringtonePreference = findPreference(getRingtoneKey());
        // Returns null when nothing is saved, which means the default sound; "" means Silent.
        return ringtonePreference.getSharedPreferences().getString(ringtonePreference.getKey(), null);
    }

    private void saveRingtone(String value) {
        // save the new ringtone
        PreferenceStore.putString(getRingtoneKey(), value);
        refreshRingtoneSummary();
    }

    private void setRingtoneSummary(Preference preference, String value) {
        // An empty value means Silent and shows that label instead of a ringtone title; no value
        // means the default sound.
        if(value == null) {
            value = Settings.System.DEFAULT_NOTIFICATION_URI.toString();
        }
        if(value.isEmpty()) {
            preference.setSummary(getString(R.string.ringToneSilent));
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(getActivity(), Uri.parse(value));
            // A saved sound that no longer resolves, such as a removed file, shows no title.
            preference.setSummary(ringtone != null ? ringtone.getTitle(getActivity()) : null);
        }
    }

    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        // start the activity for ringtone selection
        if (preference.getKey().equals(getRingtoneKey())) {
            final Intent ringtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            String existingValue = getSavedRingtone();
            if (existingValue != null) {
                if (existingValue.isEmpty()) {
                    // Select "Silent"
                    ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
                } else {
                    ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(existingValue));
                }
            } else {
                // No ringtone has been selected, set to the default
                ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_NOTIFICATION_URI);
            }

            // 8949 must match the request code checked in onActivityResult.
            startActivityForResult(ringtonePicker, 8949);

            return true;
        } else {
            return super.onPreferenceTreeClick(preference);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // handle the ringtone picker result
        if (requestCode == 8949 && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                saveRingtone(uri.toString());
            }
            else {
                // "Silent" was selected
                saveRingtone("");
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
