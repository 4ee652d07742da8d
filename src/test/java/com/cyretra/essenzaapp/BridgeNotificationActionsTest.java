/*
 * Schedules two local notifications from a module page, fires one alarm by hand, and checks the
 * notification shown and the module its tap opens, then cancels the other notification. It then
 * sets an unread count on the server's device record and resumes the activity so the app refreshes
 * the device. Finally it checks the count the page reads, the action bar badge, and that clearing
 * from the page reaches the server and hides the badge. Each step that depends on a background
 * refresh is guarded by waitFor.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import memberclicks.aira.org.R;

/**
 * A module page schedules local notifications that fire as alarms and can be cancelled,
 * and reads and clears the device's unread notification count.
 */
public class BridgeNotificationActionsTest extends AppTestCase {
    @Test
    public void scheduledNotificationFiresAndIsCancelledUnreadCountIsReadAndCleared() throws Exception {
        MainActivity activity = startReadyApp();
        WebView page = openFromDrawer(2001);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The trigger times are one hour and one hour plus 60000 ms ahead, so both alarms stay in
        // the future and can be told apart by time.
        long inAnHour = System.currentTimeMillis() + 3600000;

        // The arguments are notification id, text, trigger time in ms and the module to open on
        // tap, or null for none.
        call(page, "addScheduledLocalNotification", "[7, \"Board meeting at six\", " + inAnHour + ", 2002]");
        assertEquals("Success", call(page, "addScheduledLocalNotification", "[8, \"Dues are due\", " + (inAnHour + 60000) + ", null]"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The order of getScheduledAlarms is not relied on; the meeting alarm is picked by its
        // trigger time.
        ShadowAlarmManager.ScheduledAlarm meeting = scheduled.get(0).getTriggerAtMs() == inAnHour ? scheduled.get(0) : scheduled.get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, meeting.getType());

        // The alarm goes off: its broadcast reaches ScheduledLocalNotificationReceiver.
        meeting.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Board meeting at six", shadowOf(shown).getContentText().toString());
        // A later push for another module leaves the shown notification its own module.
        receivePush("2001");
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, so the
        // module a tap would open can be checked without tapping.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(2002, tap.getIntExtra("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY", 0));

        // Cancelling id 8 must remove only its own alarm; the alarm for id 7 stays at its trigger
        // time.
        call(page, "cancelScheduledLocalNotification", "[8]");
        scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(inAnHour, scheduled.get(0).getTriggerAtMs());

        // Three pushes were sent: the server's device record counts them; the app reads it on resume.
        waitFor("no device refresh", () -> !PayloadRepository.isDeviceRefreshing());
        api(devicePath() + "&unreadNotificationCount=3", "");
        // Pausing and resuming the activity is what triggers the device refresh that reads the new
        // count.
        controller.pause().resume();
        // The wait needs both the count of 3 and no refresh running, so a refresh that ended with
        // the old record can't satisfy it.
        waitFor("device refresh", () -> PayloadRepository.getPayload().getDevice().getUnreadNotificationCount() == 3
                && !PayloadRepository.isDeviceRefreshing());
        assertEquals("3", call(page, "getUnreadNotificationCount", "[]"));
        View badge = activity.findViewById(R.id.actionbar_notification_history_badge_container);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.actionbar_notification_history_badge)).getText().toString());

        assertEquals("Success", call(page, "clearUnreadNotificationCount", "[]"));
        // Clearing is confirmed on the server side by polling the device record until its
        // UnreadNotificationCount is 0.
        waitFor("server count cleared", () -> serverDevice().get("UnreadNotificationCount").getAsInt() == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.actionbar_notification_history_badge_container).getVisibility());
    }
}
