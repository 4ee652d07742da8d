/*
 * Drives one MainActivity through a series of back presses and checks, after each one, the
 * fragment tag that FragmentUtility reports and the action bar title. The test first opens the
 * drawer and closes it with back. It then stacks three module pages and the Settings overlay,
 * using clicks and bridge calls sent from the pages, and unwinds that stack. Each press must land
 * on the entry pushed just before it, and only the press made on Home finishes the activity.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;

import java.time.Duration;

import memberclicks.aira.org.R;

/**
 * Back closes the drawer, leaves an overlay, walks the module back stack, goes home and
 * then finishes.
 */
public class BackNavigationTest extends AppTestCase {
    @Test
    public void backClosesDrawerLeavesOverlayWalksModuleStackGoesHomeAndFinishes() {
        MainActivity activity = startReadyApp();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        View drawer = activity.findViewById(R.id.navigation_drawer_container);

        drawerLayout.openDrawer(drawer, false);
        activity.onBackPressed();
        // The drawer slides shut as frames are drawn; Robolectric draws none by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Drawing the decor view into a 400 by 800 bitmap runs one frame, which lets the closing
        // animation finish so the drawer reports itself shut.
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(drawerLayout.isDrawerOpen(drawer));
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());

        // Welcome opens Events by alias, Events opens Notifications by id; Settings lies on top.
        click(activity.findViewById(R.id.home_module_grid), "Welcome");
        send(page(2001), "navigateToModule", "[\"events\"]");
        send(page(2002), "navigateToModuleById", "[2006]");
        clickRow("Settings");
        assertEquals("Settings_Fragment", FragmentUtility.getCurrentFragmentTag());

        // These are the expected tag and title after each press, newest first: Settings gives way
        // to module 2006, then 2002, then 2001, then Home.
        String[][] steps = {{"Module_Fragment2006", "Notifications"}, {"Module_Fragment2002", "Events"},
                {"Module_Fragment2001", "Welcome"}, {"Home_Fragment", "Home"}};
        for (String[] step : steps) {
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(step[0], FragmentUtility.getCurrentFragmentTag());
            assertEquals(step[1], activity.getSupportActionBar().getTitle().toString());
            // Every press before the last is used by navigation, so the activity must not be
            // finishing yet.
            assertFalse(activity.isFinishing());
        }

        // With Home on top there is nothing left to pop, so this press finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
