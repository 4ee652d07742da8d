/*
 * Drives the app from the home grid into the Welcome page and sends that page's sandbox login call
 * with a code. Home then reloads with the other partner client's tiles, module and drawer row, and
 * the drawer's exit row restores the first client. waitForHome polls payload, asset, module and
 * screen state held in the repositories, and tiles reads module ids straight from the grid
 * adapter.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * A module page logs in to a sandbox with its code and the app shows the other partner
 * client; the drawer's sandbox logout returns to the own client.
 */
public class SandboxTest extends AppTestCase {
    @Test
    public void sandboxLoginFromPageAndLogout() {
        MainActivity activity = startApp();
        waitForHome(activity, 4127);
        click(activity.findViewById(R.id.home_module_grid), "Welcome");
        // The bridge argument is a JSON array holding the sandbox code, in the form the page
        // passes it.
        send(page(2001), "sandboxAppLogin", "[\"PREVIEW42\"]");

        waitForHome(activity, 5310);
        assertTrue(PayloadRepository.isPartnerChanged());
        // Tile order follows the grid adapter, so the sandbox client must list exactly module
        // 3001, then 3002.
        assertEquals("[3001, 3002]", tiles(activity).toString());
        assertTrue(ModuleRepository.isModuleRunnable(201));
        assertTrue(titles(drawerRows()).contains("Exit Sandbox"));

        clickRow("Exit Sandbox");
        waitForHome(activity, 4127);
        assertFalse(PayloadRepository.isPartnerChanged());
        assertTrue(tiles(activity).contains(2001));
        assertFalse(titles(drawerRows()).contains("Exit Sandbox"));
    }

    /** Waits until the partner client's payload, assets and modules are ready and home shows its tiles. */
    private void waitForHome(MainActivity activity, int partnerClientId) {
        // Every condition must hold on the same poll. The last one checks that the first tile
        // belongs to the current partner client, so a grid still showing the previous client's
        // tiles does not count as ready.
        waitFor("home of " + partnerClientId, () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getPartnerClient().getID() == partnerClientId
                && ((EssenzaApplication) activity.getApplication()).areAllAssetsReady()
                && allModulesRunnable() && FragmentUtility.isHomeFragment()
                && !tiles(activity).isEmpty() && !titles(drawerRows()).isEmpty()
                && PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(tiles(activity).get(0)) != null);
    }

    private static List<Integer> tiles(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        GridView grid = activity.findViewById(R.id.home_module_grid);
        // A missing grid or adapter gives an empty list instead of an exception, which lets
        // waitForHome keep polling before home is built.
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            ids.add(((NavigationItem) grid.getAdapter().getItem(i)).getPartnerClientModule().getID());
        }
        return ids;
    }
}
