/*
 * Starts the app and polls until assets are ready, every module is runnable and the drawer is
 * unlocked. Along the way it records whether the drawer ever unlocked with the API payload loaded
 * but the sync unfinished. It then checks what the sync leaves on disk: a versioned runnable
 * folder with index.html for each module, an empty download folder and the listed assets. It also
 * checks that the hero and drawer header images come from drawable resources.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import org.junit.Test;

import java.io.File;

import memberclicks.aira.org.R;

/**
 * Assets and module zips download and unzip into runnable modules; the drawer is enabled
 * once all are ready; hero and drawer header images show.
 */
public class SyncTest extends AppTestCase {
    /**
     * Set inside the wait lambda, which cannot assign a local variable, and read after the wait
     * ends.
     */
    private boolean drawerEnabledEarly;

    @Test
    public void syncMakesModulesRunnableThenEnablesDrawer() {
        MainActivity activity = startApp();
        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        waitFor("the drawer enabled after sync", () -> {
            boolean unlocked = drawerLayout.getDrawerLockMode(Gravity.START) == DrawerLayout.LOCK_MODE_UNLOCKED;
            // The device marks the API payload, as opposed to the bundled one.
            boolean ready = PayloadRepository.isPayloadReady() && PayloadRepository.getPayload().getDevice() != null;
            boolean synced = ready && activity.getEssenzaApplication().areAllAssetsReady() && allModulesRunnable();
            // The OR keeps the flag set, so a single poll that sees the drawer unlocked before the
            // sync finished is enough to fail the test.
            drawerEnabledEarly |= ready && unlocked && !synced;
            return synced && unlocked;
        });
        assertFalse("drawer enabled before the sync finished", drawerEnabledEarly);
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);

        File files = activity.getFilesDir();
        for (PartnerClientModule module : PayloadRepository.getPayload().getPartnerClient().getModules()) {
            String path = ModuleRepository.getModuleRunnablePath(module.getModuleID());
            // For example, module 2001 at version 3 must run from files/runnableModules/2001-v3.
            assertEquals(files + "/runnableModules/" + module.getModuleID() + "-v" + module.getVersion(), path);
            assertTrue(path, new File(path, "index.html").isFile());
        }
        // Downloads must be cleared out once they are unzipped.
        assertEquals(0, new File(files, "modulesBeingDownloaded").list().length);
        for (String asset : new String[]{"system/app.css", "system/app.js", "partner/partner-logo.png", "client/client.css"}) {
            assertTrue(asset, new File(files, "assets/" + asset).isFile());
        }
        assertFalse(new File(files, "assets/system/cordova.js").exists());

        ImageView hero = activity.findViewById(R.id.home_hero_image);
        assertEquals(R.drawable.hero, shadowOf(hero.getDrawable()).getCreatedFromResId());
        ListView drawer = drawerRows();
        // The header is the drawer adapter's first view, built here directly instead of being
        // found on screen.
        ImageView header = drawer.getAdapter().getView(0, null, drawer).findViewById(R.id.drawer_header_image);
        assertEquals(R.drawable.drawer_header, shadowOf(header.getDrawable()).getCreatedFromResId());
    }
}
