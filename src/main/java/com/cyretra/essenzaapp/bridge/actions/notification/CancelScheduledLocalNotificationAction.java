package com.cyretra.essenzaapp.bridge.actions.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.cyretra.essenzaapp.bridge.actions.CordovaAction;
import com.cyretra.essenzaapp.notifications.ScheduledLocalNotificationReceiver;

/**
 * Cancels the local notification scheduled with the id in args[0]. The pending intent is looked
 * up with the same receiver and request code AddScheduledLocalNotificationAction used; an id with
 * nothing scheduled is a no-op.
 */
public class CancelScheduledLocalNotificationAction extends CordovaAction {
    @Override
    protected void perform() {
        Intent intent = new Intent(getActivity(), ScheduledLocalNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), getArgs().optInt(0), intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);

        if (pendingIntent != null) {
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        success("Success");
    }
}
