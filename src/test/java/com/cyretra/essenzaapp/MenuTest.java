/*
 * Drives the started app through its toolbar menu. Each share tap should start a chooser intent
 * that wraps an ACTION_SEND, and assertShared reads it back: first on home with the default text,
 * then on module 2001 before and after the page calls setShareText. Next, the server's device
 * answer reports 3 unread notifications. After a pause and resume, the test polls until the
 * notification history action view shows that badge. Tapping the badge opens module 2006 with its
 * own title and a redrawn menu that hides share.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;

import memberclicks.aira.org.R;

/**
 * The menu's share item and the notification history item with its unread badge.
 */
public class MenuTest extends AppTestCase {
    @Test
    public void shareAndNotificationHistoryWithBadge() {
        MainActivity activity = startReadyApp();
        assertTrue(FragmentUtility.isHomeFragment());
        // The module page below must produce this same text until it sets its own, so one value
        // serves both checks.
        String defaultText = "Join us on our member app: https://www.vendor.example/app/4127";

        // clickMenuItem runs the item's handler as a tap would; the chooser it starts is left
        // queued for assertShared.
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, activity.getString(R.string.share_title), defaultText);

        // On a module page: the default text until the page sets its own share text.
        click(activity.findViewById(R.id.home_module_grid), "Welcome");
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, activity.getString(R.string.share_title), defaultText);
        // The arguments go as a JSON array of one string. After this call, the chooser title also
        // changes from the string resource to "Share...".
        call(page(2001), "setShareText", "[\"Read our welcome page\"]");
        shadowOf(activity).clickMenuItem(R.id.action_share);
        assertShared(activity, "Share...", "Read our welcome page");

        // The server counts 3 unread notifications; the app learns it when it comes back to the front.
        api(devicePath() + "&unreadNotificationCount=3", "");
        // Pausing first lets resume run its lifecycle step again on an activity that is already
        // resumed.
        controller.pause().resume();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Polled because the device answer arrives asynchronously; it passes only when the item is
        // visible, the badge text is "3" and its container is visible.
        waitFor("badge 3", () -> {
            View badge = toolbar.getMenu().findItem(R.id.action_notification_history).getActionView();
            return toolbar.getMenu().findItem(R.id.action_notification_history).isVisible()
                    && "3".contentEquals(((TextView) badge.findViewById(R.id.actionbar_notification_history_badge)).getText())
                    && badge.findViewById(R.id.actionbar_notification_history_badge_container).getVisibility() == View.VISIBLE;
        });

        // The badge lives in a custom action view, so the click goes to that view rather than
        // through clickMenuItem.
        toolbar.getMenu().findItem(R.id.action_notification_history).getActionView().performClick();
        waitFor("notification history", () -> FragmentUtility.isNotificationHistoryFragment());
        assertEquals(2006, FragmentUtility.getModuleFragment().getPartnerClientModule().getID());
        assertEquals(activity.getString(R.string.title_notification_history), activity.getSupportActionBar().getTitle());
        waitFor("menu redrawn", () -> !toolbar.getMenu().findItem(R.id.action_share).isVisible());
    }

    /**
     * Consumes the next started activity, so every share tap must be followed by exactly one call,
     * in the same order.
     */
    private static void assertShared(MainActivity activity, String title, String text) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
