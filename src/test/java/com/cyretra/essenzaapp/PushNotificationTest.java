package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.notifications.PushNotificationGcmRegistrationIntentService;
import com.google.android.gms.iid.InstanceID;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The push token reaches the API, and a push message shows a notification whose tap opens
 * its module. The token goes with the unique id the app saved in the preferences, which only a test
 * class's first start saves (later ones find it in memory), so that test runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PushNotificationTest extends AppTestCase {
    @Test
    public void pushTokenReachesTheApiAndATappedPushOpensItsModule() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        startReadyApp();
        Intent registration = shadowOf(application).getNextStartedService();
        assertEquals(PushNotificationGcmRegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        PushNotificationGcmRegistrationIntentService service = Robolectric.buildService(PushNotificationGcmRegistrationIntentService.class,
                registration).create().startCommand(0, 1).get();
        waitFor("the registration", () -> shadowOf(service).isStoppedBySelf());
        String token = InstanceID.getInstance(application).getToken(AppConfig.senderId, "GCM", null);
        waitFor("the token on the server's device", () -> serverDevice().toString().contains("\"NotificationDeviceToken\":\"" + token + "\""));

        Notification notification = receivePush("2002");
        assertEquals("Events start at six", notification.extras.getString(Notification.EXTRA_TEXT));
        tap(notification);
        waitFor("the events page", () -> FragmentUtility.isCurrentFragment("Module_Fragment2002"));
        String opened = "notificationId=77&essenzaUniqueId=" + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId();
        waitFor("the open reported to the API", () -> server.recorded("notificationOpen").contains(opened));
    }

    @Test
    public void pushWithoutAKnownModuleOpensNothing() {
        startReadyApp();
        for (String module : new String[]{"events", "9999"}) {
            tap(receivePush(module));
            waitFor("the activity", () -> true);
            assertTrue(module, FragmentUtility.isHomeFragment());
        }
    }

    /** Android pauses an activity before it gets a new intent and resumes it after. */
    private void tap(Notification notification) {
        controller.pause().newIntent(shadowOf(notification.contentIntent).getSavedIntent()).resume();
    }
}
