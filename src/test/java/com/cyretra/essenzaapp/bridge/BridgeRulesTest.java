package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.cyretra.essenzaapp.AppTestCase;
import com.cyretra.essenzaapp.MainActivity;
import com.cyretra.essenzaapp.bridge.actions.ActionAliases;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import memberclicks.aira.org.R;

/**
 * The rules the bridge actions rest on: who may act on the screen, and names the bridge does not
 * know. These tests need the API server only for the first start.
 */
public class BridgeRulesTest extends AppTestCase {
    /**
     * A page that no longer shows, kept under an overlay, can't act on the screen that shows: not
     * on the notification history page over it, nor on the payment screen it opened.
     */
    @Test
    public void callsFromAPageThatIsNotShowingLeaveTheScreen() {
        MainActivity activity = startReadyApp();
        WebView welcome = openFromDrawer(2001);
        shadowOf(activity).clickMenuItem(R.id.action_notification_history);
        assertEquals("Notification_History_Fragment", FragmentUtility.getCurrentFragmentTag());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        send(welcome, "showLoadingIndicator", "[]");
        send(welcome, "exitModule", "[\"Saved\", \"Your RSVP is saved.\", false]");
        assertEquals("Notification_History_Fragment", FragmentUtility.getCurrentFragmentTag());
        assertEquals(View.GONE, activity.findViewById(R.id.cordova_module_loading).getVisibility());
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());

        activity.onBackPressed();
        welcome = page(2001);
        send(welcome, "obtainCC", "[{\"Amount\": \"25.00\", \"Description\": \"Gala ticket\"}]");
        assertEquals("Commerce_Transaction_Fragment", FragmentUtility.getCurrentFragmentTag());
        send(welcome, "navigateToModule", "[\"events\"]");
        assertEquals("Commerce_Transaction_Fragment", FragmentUtility.getCurrentFragmentTag());
    }

    /**
     * An action the bridge does not know gets an error reply; every advertised name is known; a
     * module alias that does not exist leaves the page showing.
     */
    @Test
    public void unknownNamesAreRefused() {
        startReadyApp();
        WebView welcome = openFromDrawer(2001);
        assertEquals("Unknown action: getUserAge", reply(welcome, send(welcome, "getUserAge", "[]"), false));
        for (String name : ActionAliases.ACTION_NAMES) {
            assertNotNull(name, CordovaActionFactory.create(name, "2001", null, null, null));
        }

        send(welcome, "navigateToModule", "[\"no-such-module\"]");
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());
    }
}
