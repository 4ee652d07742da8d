package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import memberclicks.aira.org.R;

/**
 * Job 6: the menu's share item and the notification history item with its unread badge.
 */
public class MenuTest extends AppTestCase {
    @Test
    public void shareAndNotificationHistoryWithBadge() throws Exception {
        MainActivity activity = startApp();
        waitFor("home ready", () -> PayloadRepository.isPayloadReady() && ModuleRepository.areAllModulesRunnable()
                && ((EssenzaApplication) activity.getApplication()).areAllAssetsReady() && FragmentUtility.isHomeFragment());
        String defaultText = "Join us on our member app: https://www.vendor.example/app/4127";

        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, activity.getString(R.string.share_title), defaultText);

        // On a module page: the default text until the page sets its own share text.
        openTile(activity, 2001);
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, activity.getString(R.string.share_title), defaultText);
        CordovaWebViewImpl page = WebViewRegistry.getWebView(2001);
        ((CordovaWebViewImpl.JavascriptBridge) shadowOf((WebView) page.getView()).getJavascriptInterface("cordovaBridge"))
                .exec("EssenzaCordovaPlugin", "setShareText", "cb1", "[\"Read our welcome page\"]");
        waitFor("setShareText reply", () -> String.valueOf(shadowOf((WebView) page.getView()).getLastEvaluatedJavascript()).contains("\"cb1\", true"));
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, "Share...", "Read our welcome page");

        // The server counts 3 unread notifications; the app learns it when it comes back to the front.
        String uniqueId = PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString();
        post("devices?essenzaUniqueId=" + uniqueId + "&unreadNotificationCount=3");
        controller.pause().resume();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        waitFor("badge 3", () -> {
            View badge = toolbar.getMenu().findItem(R.id.action_notification_history).getActionView();
            return toolbar.getMenu().findItem(R.id.action_notification_history).isVisible()
                    && "3".contentEquals(((TextView) badge.findViewById(R.id.actionbar_notification_history_badge)).getText())
                    && badge.findViewById(R.id.actionbar_notification_history_badge_container).getVisibility() == View.VISIBLE;
        });

        toolbar.getMenu().findItem(R.id.action_notification_history).getActionView().performClick();
        waitFor("notification history", () -> FragmentUtility.isNotificationHistoryFragment());
        assertEquals(2006, FragmentUtility.getHomePageView().getPartnerClientModule().getID());
        assertEquals(activity.getString(R.string.title_notification_history), activity.getSupportActionBar().getTitle());
        waitFor("menu redrawn", () -> !toolbar.getMenu().findItem(R.id.action_share).isVisible());
    }

    private static void openTile(MainActivity activity, int pcmId) {
        GridView grid = activity.findViewById(R.id.home_module_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((NavigationItem) grid.getAdapter().getItem(i)).getPartnerClientModule().getID() == pcmId) {
                grid.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no tile for " + pcmId);
    }

    private static void assertShared(MainActivity activity, String title, String text) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** A call to the stand-in API as the own client 4127, as the vendor's back office would make it. */
    private static void post(String path) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString("member-app-4127:phone-secret-4127".getBytes(StandardCharsets.UTF_8)));
        connection.setDoOutput(true);
        connection.getOutputStream().close();
        assertEquals(200, connection.getResponseCode());
        connection.disconnect();
    }
}
