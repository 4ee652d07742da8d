package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.notifications.PushNotificationGcmListenerService;
import com.cyretra.essenzaapp.notifications.PushNotificationGcmRegistrationIntentService;
import com.google.android.gms.iid.InstanceID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Job 18: the push token reaches the API, and a push message shows a notification whose tap
 * opens its module.
 */
public class PushNotificationTest extends AppTestCase {
    @Test
    public void tokenReachesTheApiAndATappedPushOpensItsModule() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        startApp();
        waitFor("the payload and modules", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getDevice() != null
                && ModuleRepository.areAllModulesRunnable());

        Intent registration = shadowOf(application).getNextStartedService();
        assertEquals(PushNotificationGcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildService(PushNotificationGcmRegistrationIntentService.class, registration).create().startCommand(0, 1);
        String token = InstanceID.getInstance(application).getToken(AppConfig.senderId, "GCM", null);
        waitFor("the token on the server's device", () -> serverDevice().contains("\"NotificationDeviceToken\":\"" + token + "\""));

        Notification notification = receivePush("2002");
        assertEquals("Events start at six", notification.extras.getString(Notification.EXTRA_TEXT));
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        waitFor("the events page", () -> FragmentUtility.isCurrentFragment("Module_Fragment2002"));
    }

    @Test
    public void pushWithoutAKnownModuleOpensNothing() {
        startApp();
        waitFor("home", () -> PayloadRepository.isPayloadReady() && FragmentUtility.isHomeFragment());
        for (String module : new String[]{"events", "9999"}) {
            Notification notification = receivePush(module);
            controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
            waitFor("the activity", () -> true);
            assertTrue(module, FragmentUtility.isHomeFragment());
        }
    }

    /** A push message as the GCM stand-in delivers it; returns the notification it shows. */
    private static Notification receivePush(String moduleId) {
        Intent message = new Intent().putExtra("from", "sender").putExtra("text", "Events start at six").putExtra("o", moduleId).putExtra("i", "77");
        Robolectric.buildService(PushNotificationGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1);
        assertNotNull(notification);
        return notification;
    }

    /** The device record as the API has it. */
    private static String serverDevice() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "Devices?essenzaUniqueId="
                    + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId()).openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                    "member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
