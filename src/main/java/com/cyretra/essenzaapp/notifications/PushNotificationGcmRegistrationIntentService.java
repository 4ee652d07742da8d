package com.cyretra.essenzaapp.notifications;

import android.app.IntentService;
import android.content.Intent;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.download.Logger;
import com.google.android.gms.iid.InstanceID;

/**
 * Handles GCM (Google Cloud Messaging) registrations from GCM. Refreshes GCM token if needed.
 */
public class PushNotificationGcmRegistrationIntentService extends IntentService {

    /**
     * IntentService needs a name for its worker thread, so the TAG is passed.
     */
    public PushNotificationGcmRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // This runs on the IntentService worker thread, so the blocking getToken call is allowed
        // here.
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            // getToken blocks on the network and can throw; the sender id has to match the one the
            // server uses to send pushes.
            String token = instanceID.getToken(AppConfig.senderId, "GCM", null);
            Logger.debug(TAG, "GCM Registration Token: " + token);

            // Only reached when getToken did not throw, so a failed fetch never touches the stored
            // token.
            registerTokenWithServer(token);
        } catch (Exception e) {
            // There are a huge variety of exceptions that can be thrown here for many different reasons,
            // including from out of our control, like failing to get the package name for Google Play services,
            // so here we will catch all exceptions and log them.
            Logger.verbose(TAG, "Failed to complete token refresh", e);
        }
    }

    private void registerTokenWithServer(String token) {
        PushNotificationDeviceTokenUtility.getInstance().onDeviceTokenUpdate(token);
    }

    private static final String TAG = "PushNotificationGcmRegistrationIntentService";
}
