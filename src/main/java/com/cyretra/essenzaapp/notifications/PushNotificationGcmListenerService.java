/*
 * Turns each incoming GCM message into a status-bar notification. It reads the text, the module to
 * open under key "o" and the notification id under key "i", then posts the result under one fixed
 * id.
 */
package com.cyretra.essenzaapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import com.cyretra.essenzaapp.download.Logger;
import com.google.android.gms.gcm.GcmListenerService;

public class PushNotificationGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String text = data.getString("text");
        // A missing or non-numeric value becomes -1. "12" parses to 12, while null or "abc" make
        // parseInt throw NumberFormatException, which parseIntOrDefault swallows.
        int pcmidToOpen = parseIntOrDefault(data.getString("o"), -1);
        int notificationId = parseIntOrDefault(data.getString("i"), -1);

        Logger.info(TAG, String.format("In onMessageReceived, text: %s, pcmidToOpen: %d, notificationId: %d", text, pcmidToOpen, notificationId));

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Notification notification = EssenzaNotificationBuilder.buildNotification(text, pcmidToOpen, notificationId, this, false);

        // Null means the user turned notifications off, so nothing is posted.
        if(notification != null) {
            // NOTIFICATION_ID is always 1, so a new push replaces the one already shown instead of
            // stacking.
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    private static int parseIntOrDefault(String intString, int defaultValue) {
        int result = defaultValue;
        try {
            result = Integer.parseInt(intString);
        } catch(NumberFormatException nfe) {}

        return result;
    }

    private static final String TAG = "PushNotificationGcmListenerService";

    private static final int NOTIFICATION_ID = 1;
}
