/*
 * Starts the app and checks that the bundled payload, which has no device yet, is in place and
 * that home shows at once. It then waits until the partner client's payload from the API is ready
 * and both adapters are set. Finally it compares the file server URL, the saved unique id, the
 * action bar title, and the tile and drawer titles with the served data.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;

import java.util.Arrays;

import memberclicks.aira.org.R;

/**
 * The bundled payload, then the partner client's payload from the API; home shows the
 * user's module tiles and the drawer its rows.
 */
public class StartTest extends AppTestCase {
    @Test
    public void startLoadsBundledThenClientPayloadAndShowsTilesAndRows() {
        MainActivity activity = startApp();
        MobileAppPayload bundled = PayloadRepository.getInitialPayload();
        assertEquals(4127, bundled.getPartnerClient().getID());
        // Only the payload from the API carries a device, and its unique id is checked below.
        assertNull(bundled.getDevice());
        assertTrue(FragmentUtility.isHomeFragment());

        AdapterView<?> tiles = activity.findViewById(R.id.home_module_grid);
        AdapterView<?> drawer = drawerRows();
        waitFor("home tiles and drawer rows", () -> PayloadRepository.isPayloadReady()
                && tiles.getAdapter() != null && drawer.getAdapter() != null);

        MobileAppPayload payload = PayloadRepository.getPayload();
        // The file server lives beside the API, so its URL is the base URL with v1/ swapped for
        // files/.
        assertEquals(server.baseUrl().replace("v1/", "files/"), payload.getFileServerUrl());
        assertEquals(payload.getDevice().getEssenzaUniqueId().toString(), PayloadRepository.getSavedUniqueId());
        assertEquals("Home", activity.getSupportActionBar().getTitle().toString());
        assertEquals(Arrays.asList("Welcome", "Events"), titles(tiles));
        // Besides the tiles, the drawer lists Member Directory, which home does not show as a
        // tile.
        assertEquals(Arrays.asList("Home", "Welcome", "Events", "Member Directory", "Settings", "Help", "Refresh", "About"),
                titles(drawer));
    }
}
