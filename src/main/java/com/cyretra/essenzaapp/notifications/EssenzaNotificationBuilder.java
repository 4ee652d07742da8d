/*
 * Builds the app's status-bar notifications. buildNotification checks the user's enable preference
 * unless forced, then assembles a big-text notification whose vibration follows a second
 * preference, and attaches a tap action that opens MainActivity. createContentIntent stores the
 * module and notification ids both as int extras and inside the intent data, and -1 in either id
 * leaves that extra out. buildNotificationForModule is the entry point for callers that have no
 * notification id.
 */
package com.cyretra.essenzaapp.notifications;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.cyretra.essenzaapp.MainActivity;
import com.cyretra.essenzaapp.download.Logger;

import memberclicks.aira.org.R;

public class EssenzaNotificationBuilder {

    /**
     * @return Null if notifications are turned off by the user.
     */
    public static Notification buildNotification(String text, int pcmidToOpen, int notificationId, Context context, boolean ignoreUserPreferenceAndForceNotification) {
        Notification result = null;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(ignoreUserPreferenceAndForceNotification) {
            Logger.info(TAG, "ignoreUserPreferenceAndForceNotification is true, ignoring the user preference and building the notification regardless.");
        } else {
            // A preference that was never saved counts as enabled, so notifications show by
            // default.
            boolean userEnabledNotifications = preferences.getBoolean(context.getString(R.string.pref_enableNotifications), true);
            if(!userEnabledNotifications) {
                Logger.info(TAG, "Notifications are disabled, exiting buildNotification method returning null.");
                // Callers must check for this null before posting the result.
                return result;
            }
        }

        // Lights are the only default at first; the vibration step below may widen that mask.
        // Auto-cancel removes the notification once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CHANNEL_ID").setSmallIcon(R.drawable.icon_notification)
                .setContentTitle(context.getString(R.string.app_name)).setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setTicker(text).setAutoCancel(true).setContentText(text);

        boolean vibrate = preferences.getBoolean(context.getString(R.string.pref_notificationVibrate), true);
        if(vibrate) {
            // setDefaults replaces the earlier mask rather than adding to it, so DEFAULT_LIGHTS is
            // repeated here to keep the lights on.
            builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
        } else {
            builder.setVibrate(null);
        }

        PendingIntent intent = createContentIntent(pcmidToOpen, notificationId, context);
        builder.setContentIntent(intent);
        result = builder.build();

        return result;
    }

    // Uses -1 for the notification id.
    public static Notification buildNotificationForModule(String text, int pcmidToOpen, Context context, boolean ignoreUserPreferenceAndForceNotification) {
        // Passing -1 keeps the notification id extra out of the tap intent, and the intent data
        // then ends in /-1.
        return EssenzaNotificationBuilder.buildNotification(text, pcmidToOpen, -1, context, ignoreUserPreferenceAndForceNotification);
    }

    private static PendingIntent createContentIntent(int pcmidToOpen, int notificationId, Context context) {
        Intent intent = new Intent(context, MainActivity.class);

        // Put the extras as ints.
        if(pcmidToOpen != -1) {
            // -1 marks "no value": pcmidToOpen 7 adds this extra with 7, while -1 adds nothing.
            intent.putExtra("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY", pcmidToOpen);
        }

        if(notificationId != -1) {
            intent.putExtra("NOTIFICATION_INTENT_NOTIFICATION_ID_KEY", notificationId);
        }

        intent.setAction("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY");
        // The ids as data give each module and notification id a PendingIntent of its own, so
        // FLAG_UPDATE_CURRENT never hands an older notification the extras of a newer one.
        intent.setData(Uri.parse("essenza:" + pcmidToOpen + "/" + notificationId));

        // Request code 0 is shared by every call, so only the action and data set above keep these
        // pending intents apart.
        PendingIntent result = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return result;
    }

    private static final String TAG = "Esseza.EssenzaNotificationBuilder";
}
