/*
 * Clicks each built-in drawer row of one running MainActivity in turn and checks what it opens or
 * changes. The steps share the activity, the payload in PayloadRepository and the user's roles, so
 * they must run in this order. Debug only appears after the long press in About, Log Out only
 * after a page adds a role, and Exit Sandbox only after a page's sandbox login. Results that
 * arrive later, such as a reloaded payload or a new row, are awaited with waitFor on the row
 * titles.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import memberclicks.aira.org.R;

/**
 * The drawer's own rows.
 */
public class DrawerRowsTest extends AppTestCase {
    @Test
    public void rowsOpenSettingsHelpAboutDebugRefreshLogOutAndExitSandbox() {
        MainActivity activity = startReadyApp();
        EssenzaApplication app = (EssenzaApplication) activity.getApplication();

        clickRow("Settings");
        assertEquals("Settings_Fragment", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Settings", activity.getSupportActionBar().getTitle().toString());
        // Leaving Settings first means the following rows open over home, which the later Home
        // check relies on.
        activity.onBackPressed();

        clickRow("Help");
        DialogFragment walkthrough = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("Walkthrough_Dialog_Fragment");
        ViewPager pages = walkthrough.getView().findViewById(R.id.walkthrough_pager);
        assertEquals(2, pages.getAdapter().getCount());
        // Dismissing the walkthrough clears the way for the next row click.
        walkthrough.dismiss();

        // About shows the version and the device id; a long press on its text switches the Debug row on.
        assertFalse(titles(drawerRows()).contains("Debug"));
        clickRow("About");
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        TextView text = about.findViewById(android.R.id.message);
        assertTrue(text.getText().toString().contains("Version 1.0r"));
        // The About text also carries the device's unique id from the current payload.
        assertTrue(text.getText().toString().contains(PayloadRepository.getPayload().getDevice().getEssenzaUniqueId().toString()));
        // The long press enables debug mode, which the toast confirms; the Debug row appears only
        // later, so the test waits for it.
        text.performLongClick();
        assertEquals("Enabled", ShadowToast.getTextOfLatestToast());
        waitFor("Debug row", () -> titles(drawerRows()).contains("Debug"));
        about.dismiss();
        clickRow("Debug");
        assertEquals("Debug_Fragment", FragmentUtility.getCurrentFragmentTag());
        activity.onBackPressed();
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());

        // Refresh fetches the payload again; the drawer comes back unlocked once all is ready.
        MobileAppPayload before = PayloadRepository.getPayload();
        clickRow("Refresh");
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        // The unlocked drawer and the hidden loading view show that the refresh has also finished
        // on screen, not only in the repository.
        waitFor("reloaded payload and drawer", () -> PayloadRepository.isPayloadReady() && PayloadRepository.getPayload() != before
                && drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED
                && activity.findViewById(R.id.home_loading).getVisibility() == View.GONE);

        // Log Out shows only while the user holds a role; a page gives one on the device only.
        assertFalse(titles(drawerRows()).contains("Log Out"));
        clickRow("Welcome");
        // Adds the role Board; the extra row Board Room shows that the role changed which modules
        // are listed.
        send(page(2001), "addRemoveUserRoles", "[[\"Board\"], null, true]");
        waitFor("Log Out row", () -> titles(drawerRows()).contains("Log Out") && titles(drawerRows()).contains("Board Room"));
        clickRow("Log Out");
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        waitFor("logged out", () -> !titles(drawerRows()).contains("Log Out")
                && drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED);
        // After logging out only the role Everyone is left, and rows tied to the removed role are
        // gone.
        assertEquals(Collections.singletonList("Everyone"), app.getCurrentUser().getRolesArray());
        assertFalse(titles(drawerRows()).contains("Board Room"));

        // Exit Sandbox shows only after a page's sandbox login, and brings back the own client.
        assertFalse(titles(drawerRows()).contains("Exit Sandbox"));
        clickRow("Welcome");
        // A known sandbox code swaps in the payload of client 5310 in place of the own client
        // 4127.
        send(page(2001), "sandboxAppLogin", "[\"PREVIEW42\"]");
        waitFor("sandbox payload and row", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getPartnerClient().getID() == 5310 && titles(drawerRows()).contains("Exit Sandbox"));
        clickRow("Exit Sandbox");
        // Exit Sandbox reloads the own client's payload, so the test checks both the client id and
        // the return of its Welcome row.
        waitFor("own payload again", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getPartnerClient().getID() == 4127 && titles(drawerRows()).contains("Welcome"));
        assertFalse(titles(drawerRows()).contains("Exit Sandbox"));
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
    }
}
