/*
 * Shows a notification when a scheduled broadcast arrives, taking its text, module id and
 * notification id from the intent extras named by the public keys below.
 */
package com.cyretra.essenzaapp.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyretra.essenzaapp.download.Logger;

public class ScheduledLocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Forcing skips the enable preference, so the builder does not take its null path and the
        // result is posted directly.
        Notification notification = EssenzaNotificationBuilder.buildNotificationForModule(
            intent.getStringExtra(NOTIFICATION_TEXT),
            intent.getIntExtra(NOTIFICATION_PCMID_TO_OPEN, -1),
            context,
            true // Ignore user preference for notifications.
        );

        int localNotificationId = intent.getIntExtra(NOTIFICATION_ID, 99); // Default when the intent didn't set an id.

        Logger.info(TAG, String.format("About to show scheduled notification with id: %s", localNotificationId));

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Different ids appear side by side, while a repeated id replaces the earlier
        // notification. For example, two intents that both lack an id share 99.
        notificationManager.notify(localNotificationId, notification);
    }

    /**
     * Extra keys the scheduler must use; a missing module id becomes -1, so no module extra
     * reaches the tap intent.
     */
    public static final String
    NOTIFICATION_ID                         = "ScheduledLocalNotificationReceiver.NOTIFICATION_ID",
    NOTIFICATION_TEXT                       = "ScheduledLocalNotificationReceiver.NOTIFICATION_TEXT",
    NOTIFICATION_PCMID_TO_OPEN              = "ScheduledLocalNotificationReceiver.NOTIFICATION_PCMID_TO_OPEN";

    private static final String TAG = "ScheduledLocalNotificationReceiver";
}
