package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;

/**
 * A home-page module for the user's role takes home's place. The server gives the device
 * the role Member; when the user comes back to the app, the device is refreshed and module 2005
 * memberhome replaces the default home.
 */
public class HomePageModuleTest extends AppTestCase {
    @Test
    public void memberGetsMemberHomeModuleInsteadOfDefaultHome() {
        MainActivity activity = startReadyApp();
        assertTrue(FragmentUtility.isHomeFragment());

        api("devices", "{\"EssenzaUniqueId\":\"" + PayloadRepository.getPayload().getDevice().getEssenzaUniqueId() + "\",\"AddRoles\":[\"Member\"]}");
        controller.pause().resume();
        WebView page = page(2005);

        assertTrue(FragmentUtility.isHomePageShowing());
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl()
                .endsWith(activity.getFilesDir() + "/runnableModules/105-v1/index.html"));
    }
}
