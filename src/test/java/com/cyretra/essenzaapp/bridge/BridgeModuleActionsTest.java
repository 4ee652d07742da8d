/*
 * Opens the Welcome page (2001) from the drawer and sends module actions through the bridge. After
 * each one it checks the loading indicator, the action bar title, the JavaScript evaluated back
 * into the page and which fragment shows. Navigation moves from Welcome to Events and back.
 * exitModule is sent twice: once with a title and message that end in a dialog on home, and once
 * with the refresh flag set, which reloads the payload.
 */
package com.cyretra.essenzaapp.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import com.cyretra.essenzaapp.AppTestCase;
import com.cyretra.essenzaapp.MainActivity;
import com.cyretra.essenzaapp.bridge.actions.ActionAliases;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import memberclicks.aira.org.R;

/**
 * The page's module actions drive the screen: loading indicator, readiness, brand bar
 * text, navigation to other module pages, and leaving the page with a message or a reload.
 */
public class BridgeModuleActionsTest extends AppTestCase {
    @Test
    public void moduleActionsDriveTheScreen() throws Exception {
        MainActivity activity = startReadyApp();
        WebView welcome = openFromDrawer(2001);
        View indicator = activity.findViewById(R.id.cordova_module_loading);

        send(welcome, "showLoadingIndicator", "[]");
        assertEquals(View.VISIBLE, indicator.getVisibility());
        send(welcome, "hideLoadingIndicator", "[]");
        assertEquals(View.GONE, indicator.getVisibility());
        send(welcome, "showLoadingIndicator", "[]");
        // onModuleReady also hides an indicator that was left showing, and it echoes its flag back
        // to the page.
        send(welcome, "onModuleReady", "[true]");
        assertEquals(View.GONE, indicator.getVisibility());
        assertEquals("Essenza.onModuleReady(true);", lastJavascript(welcome));

        send(welcome, "setBrandBarText", "[\"Spring Gala\"]");
        assertEquals("Spring Gala", activity.getSupportActionBar().getTitle().toString());

        // The advertised names must be exactly ActionAliases.ACTION_NAMES, in the same order, as a
        // JSON array.
        assertEquals(new JSONArray(ActionAliases.ACTION_NAMES).toString(), call(welcome, "getAllBridgeMethodNames", "[]"));

        // The alias events leads to module 2002, whose page is fetched as the current one.
        send(welcome, "navigateToModule", "[\"events\"]");
        WebView events = page(2002);
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
        send(events, "navigateToModuleById", "[2001]");
        welcome = page(2001);
        assertEquals("Welcome", activity.getSupportActionBar().getTitle().toString());
        // Back returns to the page that navigated.
        activity.onBackPressed();
        events = page(2002);

        // The arguments are the title, the message and the refresh flag. With false, the page is
        // left for home and a dialog shows the message.
        send(events, "exitModule", "[\"Saved\", \"Your RSVP is saved.\", false]");
        assertEquals("Essenza.onModuleExit();", lastJavascript(events));
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Saved", shadowOf(dialog).getTitle().toString());
        assertEquals("Your RSVP is saved.", shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // Exit with a refresh reloads the payload from the server.
        MobileAppPayload before = PayloadRepository.getPayload();
        welcome = openFromDrawer(2001);
        send(welcome, "exitModule", "[null, null, true]");
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        // This compares identity: a reloaded payload is a new object, so a different reference
        // shows that the refresh happened.
        waitFor("the payload again", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload() != before);
        // The reloaded payload is the API one, as its device shows.
        assertNotNull(PayloadRepository.getPayload().getDevice());
    }
}
