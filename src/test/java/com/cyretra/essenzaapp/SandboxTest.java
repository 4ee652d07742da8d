package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItemType;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * Job 9: a module page logs in to a sandbox with its code and the app shows the other partner
 * client; the drawer's sandbox logout returns to the own client.
 */
public class SandboxTest extends AppTestCase {
    @Test
    public void sandboxLoginFromPageAndLogout() {
        MainActivity activity = startApp();
        waitForHome(activity, 4127);
        openTile(activity, 2001);
        CordovaWebViewImpl page = WebViewRegistry.getWebView(2001);
        ((CordovaWebViewImpl.JavascriptBridge) shadowOf((WebView) page.getView()).getJavascriptInterface("cordovaBridge"))
                .exec("EssenzaCordovaPlugin", "sandboxAppLogin", "cb1", "[\"PREVIEW42\"]");

        waitForHome(activity, 5310);
        assertTrue(PayloadRepository.isPartnerChanged());
        assertEquals("[3001, 3002]", tiles(activity).toString());
        assertTrue(ModuleRepository.isModuleRunnable(201));
        assertTrue(drawerRows(activity).contains(NavigationItemType.SANDBOX_LOGOUT));

        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        int row = drawerRows(activity).indexOf(NavigationItemType.SANDBOX_LOGOUT) + drawer.getHeaderViewsCount();
        drawer.performItemClick(null, row, row);
        waitForHome(activity, 4127);
        assertFalse(PayloadRepository.isPartnerChanged());
        assertTrue(tiles(activity).contains(2001));
        assertFalse(drawerRows(activity).contains(NavigationItemType.SANDBOX_LOGOUT));
    }

    /** Waits until the partner client's payload, assets and modules are ready and home shows its tiles. */
    private static void waitForHome(MainActivity activity, int partnerClientId) {
        waitFor("home of " + partnerClientId, () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getPartnerClient().getID() == partnerClientId
                && ((EssenzaApplication) activity.getApplication()).areAllAssetsReady()
                && ModuleRepository.areAllModulesRunnable() && FragmentUtility.isHomeFragment()
                && !tiles(activity).isEmpty() && !drawerRows(activity).isEmpty()
                && PayloadRepository.getPayload().getPartnerClient().getPartnerClientModuleById(tiles(activity).get(0)) != null);
    }

    private static List<Integer> tiles(MainActivity activity) {
        List<Integer> ids = new ArrayList<>();
        GridView grid = activity.findViewById(R.id.home_module_grid);
        for (int i = 0; grid != null && grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            ids.add(((NavigationItem) grid.getAdapter().getItem(i)).getPartnerClientModule().getID());
        }
        return ids;
    }

    private static List<NavigationItemType> drawerRows(MainActivity activity) {
        List<NavigationItemType> rows = new ArrayList<>();
        ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        for (int i = drawer.getHeaderViewsCount(); drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
            rows.add(((NavigationItem) drawer.getAdapter().getItem(i)).getItemType());
        }
        return rows;
    }

    private static void openTile(MainActivity activity, int pcmId) {
        int position = tiles(activity).indexOf(pcmId);
        ((GridView) activity.findViewById(R.id.home_module_grid)).performItemClick(null, position, position);
        assertEquals("Module_Fragment" + pcmId, FragmentUtility.getCurrentFragmentTag());
    }
}
