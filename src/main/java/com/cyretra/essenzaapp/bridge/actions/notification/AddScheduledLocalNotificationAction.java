package com.cyretra.essenzaapp.bridge.actions.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.notifications.ScheduledLocalNotificationReceiver;

/**
 * Schedules a local notification. Args: [id int, text string, fire time in milliseconds since the
 * epoch, pcm id to open when tapped (optional, -1 opens no module)]. The id is both the alarm's
 * request code and the notification id, so scheduling the same id again replaces the earlier one
 * and CancelScheduledLocalNotificationAction cancels it by that id.
 */
public class AddScheduledLocalNotificationAction extends CordovaAction {
    @Override
    protected void perform() {
        int notificationId = getArgs().optInt(0);
        long fireTimeMillis = getArgs().optLong(2);

        Intent intent = new Intent(getActivity(), ScheduledLocalNotificationReceiver.class);
        intent.putExtra(ScheduledLocalNotificationReceiver.NOTIFICATION_ID, notificationId);
        intent.putExtra(ScheduledLocalNotificationReceiver.NOTIFICATION_TEXT, getArgs().optString(1));
        intent.putExtra(ScheduledLocalNotificationReceiver.NOTIFICATION_PCMID_TO_OPEN, !getArgs().isNull(3) ? getArgs().optInt(3) : -1);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, fireTimeMillis, pendingIntent);
        success("Success");
    }
}
