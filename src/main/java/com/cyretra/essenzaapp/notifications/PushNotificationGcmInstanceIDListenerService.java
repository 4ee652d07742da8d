package com.cyretra.essenzaapp.notifications;

import android.content.Intent;

import com.cyretra.essenzaapp.download.Logger;
import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Works with PushNotificationGcmRegistrationIntentService. This class is called when the GCM Token is refreshed.
 */
public class PushNotificationGcmInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Runs when the instance ID token is refreshed; the work is handed to the registration service
     * because fetching a token must not run on this callback's thread.
     */
    @Override
    public void onTokenRefresh() {
        Logger.verbose(TAG, "In onTokenRefresh, about to call the reg service");
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Intent intent = new Intent(this, PushNotificationGcmRegistrationIntentService.class);
        // An IntentService queues each start, so repeated refreshes are handled one after another.
        startService(intent);
    }

    private static final String TAG = "PushNotificationGcmInstanceIDListenerService";
}
