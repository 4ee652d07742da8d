package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.junit.Test;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Job 4: a home-page module for the user's role takes home's place. The server gives the device
 * the role Member; when the user comes back to the app, the device is refreshed and module 2005
 * memberhome replaces the default home.
 */
public class HomePageModuleTest extends AppTestCase {
    @Test
    public void memberGetsMemberHomeModuleInsteadOfDefaultHome() throws Exception {
        MainActivity activity = startApp();
        waitFor("the sync", () -> PayloadRepository.isPayloadReady() && SyncTest.allModulesRunnable()
                && activity.getEssenzaApplication().areAllAssetsReady() && PayloadRepository.getPayload().getDevice() != null);
        assertTrue(FragmentUtility.isHomeFragment());

        addServerRole(PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString(), "Member");
        controller.pause().resume();
        waitFor("member home", () -> "Module_Fragment2005".equals(FragmentUtility.getCurrentFragmentTag())
                && WebViewRegistry.getWebView(2005) != null);

        assertTrue(FragmentUtility.isHomePageShowing());
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        WebView page = (WebView) WebViewRegistry.getWebView(2005).getView();
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .endsWith(activity.getFilesDir() + "/runnableModules/105-v1/index.html"));
    }

    /** Adds a role to the device on the stand-in server, as the partner client's admin would. */
    static void addServerRole(String essenzaUniqueId, String role) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "devices").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Basic " + Base64.getEncoder()
                .encodeToString("member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
        try (OutputStream body = connection.getOutputStream()) {
            body.write(("{\"EssenzaUniqueId\":\"" + essenzaUniqueId + "\",\"AddRoles\":[\"" + role + "\"]}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }
}
