package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.request.BasicAuthHeaders;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * Job 14: a module page schedules local notifications that fire as alarms and can be cancelled,
 * and reads and clears the device's unread notification count.
 */
public class BridgeNotificationActionsTest extends BridgePageTestCase {
    @Test
    public void scheduledNotificationFiresAndIsCancelledUnreadCountIsReadAndCleared() throws Exception {
        MainActivity activity = startReadyApp();
        openPage(activity, 2001);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long inAnHour = System.currentTimeMillis() + 3600000;

        call(2001, "addScheduledLocalNotification", "[7, \"Board meeting at six\", " + inAnHour + ", 2002]");
        assertTrue(call(2001, "addScheduledLocalNotification", "[8, \"Dues are due\", " + (inAnHour + 60000) + ", null]")
                .contains("true, \"Success\""));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        ShadowAlarmManager.ScheduledAlarm meeting = scheduled.get(0).getTriggerAtMs() == inAnHour ? scheduled.get(0) : scheduled.get(1);
        assertEquals(AlarmManager.RTC_WAKEUP, meeting.getType());

        // The alarm goes off: its broadcast reaches ScheduledLocalNotificationReceiver.
        meeting.operation.send();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getNotification(7);
        assertEquals("Board meeting at six", shadowOf(shown).getContentText().toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(2002, tap.getIntExtra("NOTIFICATION_INTENT_ACTION_OPEN_MODULE_KEY", 0));

        call(2001, "cancelScheduledLocalNotification", "[8]");
        scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(inAnHour, scheduled.get(0).getTriggerAtMs());

        // Three pushes were sent: the server's device record counts them; the app reads it on resume.
        waitFor("no device refresh", () -> !PayloadRepository.isDeviceRefreshing());
        device("&unreadNotificationCount=3");
        controller.pause().resume();
        waitFor("device refresh", () -> PayloadRepository.getPayload().getDevice().getUnreadNotificationCount() == 3
                && !PayloadRepository.isDeviceRefreshing());
        assertTrue(call(2001, "getUnreadNotificationCount", "[]").contains("true, \"3\""));
        View badge = activity.findViewById(R.id.actionbar_notification_history_badge_container);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) activity.findViewById(R.id.actionbar_notification_history_badge)).getText().toString());

        assertTrue(call(2001, "clearUnreadNotificationCount", "[]").contains("true, \"Success\""));
        waitFor("server count cleared", () -> device("").optInt("UnreadNotificationCount") == 0);
        assertEquals(View.GONE, activity.findViewById(R.id.actionbar_notification_history_badge_container).getVisibility());
    }

    /** The server's device record, after a POST with the query part given, or a GET without. */
    private static JSONObject device(String query) {
        try {
            URL url = new URL(server.baseUrl() + "devices?essenzaUniqueId="
                    + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId() + query);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(query.isEmpty() ? "GET" : "POST");
            BasicAuthHeaders.createBasicAuthHeaders(PayloadRepository.getPayload()).forEach(connection::setRequestProperty);
            try (InputStream in = connection.getInputStream()) {
                String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                return body.startsWith("{") ? new JSONObject(body) : new JSONObject();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
