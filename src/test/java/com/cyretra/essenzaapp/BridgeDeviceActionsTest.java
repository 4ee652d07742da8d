/*
 * Checks the device bridge calls of a module page: sharing text or a photo, replacing the text
 * that the menu's share item sends, starting a barcode scan and passing its result back, and
 * opening the calendar and contacts insert screens. Each call goes through call or send on the
 * WebView opened from the drawer. The intent it starts is then read from the ShadowActivity queue
 * with getNextStartedActivity, so each check must read its intent before the next call starts
 * another. A scan only starts an activity when a scanner activity and its SCAN filter have been
 * registered with the package manager first.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.google.zxing.integration.android.IntentIntegrator;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import memberclicks.aira.org.R;

/**
 * A module page shares, sets the menu's share text, scans a barcode and opens the
 * calendar's and the contacts' insert screens through the bridge.
 */
public class BridgeDeviceActionsTest extends AppTestCase {
    @Test
    public void deviceActionsStartTheirScreensAndScanResultReachesThePage() {
        MainActivity activity = startReadyApp();
        ShadowActivity screen = shadowOf(activity);
        WebView page = openFromDrawer(2001);

        assertEquals("Success", call(page, "share", "[\"Dues are due\"]"));
        // A share starts as a chooser; sharedIntent unwraps it and checks the inner action.
        Intent shared = sharedIntent(screen.getNextStartedActivity());
        assertEquals("text/plain", shared.getType());
        assertEquals("Dues are due", shared.getStringExtra(Intent.EXTRA_TEXT));

        assertEquals("Success", call(page, "setShareText", "[\"Read the bylaws\"]"));
        // Clicking the menu item after setShareText shows that the page's text replaced the
        // default share text.
        screen.clickMenuItem(R.id.action_share);
        assertEquals("Read the bylaws", sharedIntent(screen.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        // A scanner app is installed; its result comes back with IntentIntegrator's request code.
        ComponentName scanner = new ComponentName("com.google.zxing.client.android", "com.google.zxing.client.android.CaptureActivity");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(scanner);
        IntentFilter scan = new IntentFilter("com.google.zxing.client.android.SCAN");
        scan.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(scanner, scan);
        // send is used rather than call because the scan answer only arrives after the result. Its
        // return value is later passed to reply to read this call's result.
        String scanCall = send(page, "scanBarcode", "[]");
        ShadowActivity.IntentForResult request = screen.getNextStartedActivityForResult();
        assertEquals("com.google.zxing.client.android.SCAN", request.intent.getAction());
        assertEquals(IntentIntegrator.REQUEST_CODE, request.requestCode);
        // receiveResult hands the result to the activity with the scanner's request code, and the
        // activity must pass SCAN_RESULT on to the waiting page call.
        screen.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "MBR-4127-0042"));
        assertEquals("MBR-4127-0042", reply(page, scanCall, true));

        // The arguments are title, begin and end in epoch milliseconds, location and a null
        // description; 1767265200000 minus 1767261600000 gives an event of 3600000 ms, one hour.
        assertEquals("Success", call(page, "addCalendarEvent", "[\"Board meeting\", 1767261600000, 1767265200000, \"Room 4\", null]"));
        Intent event = screen.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, event.getData());
        assertEquals("Board meeting", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals(1767261600000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1767265200000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals("Room 4", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // The null last argument leaves the description extra unset rather than empty.
        assertNull(event.getStringExtra(CalendarContract.Events.DESCRIPTION));

        // The four arguments map in order to the name, phone, email and company extras.
        assertEquals("Success", call(page, "addContact", "[\"Jane Doe\", \"555-0100\", \"jane@example.org\", \"Aira\"]"));
        Intent contact = screen.getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, contact.getAction());
        assertEquals(ContactsContract.RawContacts.CONTENT_TYPE, contact.getType());
        assertEquals("Jane Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("555-0100", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        assertEquals("jane@example.org", contact.getStringExtra(ContactsContract.Intents.Insert.EMAIL));
        assertEquals("Aira", contact.getStringExtra(ContactsContract.Intents.Insert.COMPANY));
    }

    @Test
    public void photoShareClearedShareTextAndScanWithoutScanner() {
        MainActivity activity = startReadyApp();
        ShadowActivity screen = shadowOf(activity);
        WebView page = openFromDrawer(2001);

        // With an image path the photo is shared and the text is its caption.
        call(page, "share", "[\"Our picnic\", \"file:///sdcard/picnic.jpg\"]");
        Intent photo = sharedIntent(screen.getNextStartedActivity());
        assertEquals("image/*", photo.getType());
        // EXTRA_STREAM holds a Uri, so String.valueOf is used to compare its text form with the
        // path that was passed in.
        assertEquals("file:///sdcard/picnic.jpg", String.valueOf(photo.getParcelableExtra(Intent.EXTRA_STREAM)));
        assertEquals("Our picnic", photo.getStringExtra(Intent.EXTRA_TEXT));

        // A missing share text gives the menu's share the app's default text again.
        call(page, "setShareText", "[\"Read the bylaws\"]");
        // A null text must undo the earlier setShareText rather than keep "Read the bylaws".
        call(page, "setShareText", "[null]");
        screen.clickMenuItem(R.id.action_share);
        assertEquals("Join us on our member app: https://www.vendor.example/app/4127",
                sharedIntent(screen.getNextStartedActivity()).getStringExtra(Intent.EXTRA_TEXT));

        // Without a scanner app ZXing offers to install one and nothing is started.
        send(page, "scanBarcode", "[]");
        // No scanner activity is registered in this test, so IntentIntegrator starts nothing and
        // instead shows its install dialog with its default title.
        assertNull(screen.getNextStartedActivity());
        assertEquals(IntentIntegrator.DEFAULT_TITLE, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** The ACTION_SEND intent inside a chooser. */
    private static Intent sharedIntent(Intent chooser) {
        // Fails the test unless this is a chooser wrapping an ACTION_SEND intent, so callers can
        // read the extras straight away.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        return shared;
    }
}
