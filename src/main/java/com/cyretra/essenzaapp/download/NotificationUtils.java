/*
 * Removes one of the app's posted notifications, chosen by its id, through the system
 * NotificationManager.
 */
package com.cyretra.essenzaapp.download;

import android.app.NotificationManager;
import android.content.Context;

public class NotificationUtils {
    /**
     * Removes the notification posted under notificationId (without a tag).
     */
    public static void cancelNotification(int notificationId, Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Nothing happens if no notification with this id is showing.
        notificationManager.cancel(notificationId);
    }
}
