package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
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

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Job 18: the push token reaches the API, and a push message shows a notification whose tap opens
 * its module. The token goes with the unique id the app saved in the preferences, which only a test
 * class's first start saves (later ones find it in memory), so that test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushNotificationTest extends AppTestCase {
    @Test
    public void pushTokenReachesTheApiAndATappedPushOpensItsModule() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        startApp();
        waitFor("the payload and modules", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getDevice() != null
                && ModuleRepository.areAllModulesRunnable());
        Intent registration = shadowOf(application).getNextStartedService();
        assertEquals(PushNotificationGcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        PushNotificationGcmRegistrationIntentService service = Robolectric.buildService(PushNotificationGcmRegistrationIntentService.class,
                registration).create().startCommand(0, 1).get();
        waitFor("the registration", () -> shadowOf(service).isStoppedBySelf());
        String token = InstanceID.getInstance(application).getToken(AppConfig.senderId, "GCM", null);
        waitFor("the token on the server's device", () -> serverDevice().contains("\"NotificationDeviceToken\":\"" + token + "\""));

        Notification notification = receivePush("2002");
        assertEquals("Events start at six", notification.extras.getString(Notification.EXTRA_TEXT));
        tap(notification);
        waitFor("the events page", () -> FragmentUtility.isCurrentFragment("Module_Fragment2002"));
    }

    @Test
    public void pushWithoutAKnownModuleOpensNothing() {
        MainActivity activity = startApp();
        waitFor("home, ready to open modules", () -> PayloadRepository.isPayloadReady() && FragmentUtility.isHomeFragment()
                && activity.getEssenzaApplication().areAllAssetsReady() && ModuleRepository.areAllModulesRunnable());
        for (String module : new String[]{"events", "9999"}) {
            tap(receivePush(module));
            waitFor("the activity", () -> true);
            assertTrue(module, FragmentUtility.isHomeFragment());
        }
    }

    /** A push message as the GCM stand-in delivers it; returns the notification shown, or null. */
    static Notification receivePush(String moduleId) {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        Intent message = new Intent().putExtra("from", "sender").putExtra("text", "Events start at six").putExtra("o", moduleId).putExtra("i", "77");
        Robolectric.buildService(PushNotificationGcmListenerService.class, message).create().startCommand(0, 1);
        return shadowOf(manager).getNotification(1);
    }

    /** Android pauses an activity before it gets a new intent and resumes it after. */
    private void tap(Notification notification) {
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
    }

    /** The device record as the API has it. */
    private static String serverDevice() {
        try {
            URLConnection connection = new URL(server.baseUrl() + "Devices?essenzaUniqueId=" + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId()).openConnection();
            connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
