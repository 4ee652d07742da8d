package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.data.repositories.ModuleRepository;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;
import com.cyretra.essenzaapp.download.FragmentUtility;
import com.cyretra.essenzaapp.views.WebViewRegistry;

import org.apache.cordova.CordovaWebViewImpl;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * Job 3: module pages open from the drawer and from a home tile; a guest tapping a view-only
 * module is sent to the login module, and the parked module opens once login exits.
 */
public class ModuleNavigationTest extends AppTestCase {
    @Test
    public void opensModulesFromDrawerAndTileAndRedirectsGuestThroughLogin() {
        MainActivity activity = startReady(this);
        ListView drawer = drawer(activity);

        clickRow(activity, "Events");
        assertEquals("Module_Fragment2002", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
        NavigationItem checked = (NavigationItem) drawer.getItemAtPosition(drawer.getCheckedItemPosition());
        assertEquals(2002, checked.getPartnerClientModule().getID());

        clickRow(activity, "Home");
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        GridView grid = activity.findViewById(R.id.home_module_grid);
        waitFor("home tiles", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        assertEquals("Welcome", ((NavigationItem) grid.getAdapter().getItem(0)).getTitle());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());

        // The directory is view-only for Everyone: a guest lands on the login module.
        clickRow(activity, "Member Directory");
        assertEquals("Module_Fragment2004", FragmentUtility.getCurrentFragmentTag());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Required", shadowOf(notice).getTitle().toString());

        // The login page gives the user the Member role, then exits: the directory opens.
        page(2004, "addUserRole", "[\"Member\"]");
        EssenzaApplication app = (EssenzaApplication) activity.getApplication();
        waitFor("Member role", () -> app.getCurrentUser().getRolesArray().contains("Member"));
        page(2004, "exitModule", "[]");
        assertEquals("Module_Fragment2003", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Member Directory", activity.getSupportActionBar().getTitle().toString());
    }

    /** Starts the app and waits until home and the drawer are ready with all modules runnable. */
    static MainActivity startReady(AppTestCase test) {
        MainActivity activity = test.startApp();
        EssenzaApplication app = (EssenzaApplication) activity.getApplication();
        waitFor("payload, assets, modules and drawer", () -> PayloadRepository.isPayloadReady()
                && PayloadRepository.getPayload().getDevice() != null && app.areAllAssetsReady()
                && ModuleRepository.areAllModulesRunnable() && !rows(activity).isEmpty());
        return activity;
    }

    /** The drawer's list; it takes the id of its fragment tag. */
    static ListView drawer(MainActivity activity) {
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
    }

    /** The drawer row titles, in order. */
    static List<String> rows(MainActivity activity) {
        ListView drawer = drawer(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; drawer.getAdapter() != null && i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavigationItem) {
                titles.add(((NavigationItem) item).getTitle());
            }
        }
        return titles;
    }

    /** Taps the drawer row with that title, as the user does. */
    static void clickRow(MainActivity activity, String title) {
        ListView drawer = drawer(activity);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            if (item instanceof NavigationItem && title.equals(((NavigationItem) item).getTitle())) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, drawer.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer row " + title + " in " + rows(activity));
    }

    /** A call the module page with that pcm id makes through cordova.exec. */
    static void page(int pcmId, String action, String argsJson) {
        WebView webView = (WebView) WebViewRegistry.getWebView(pcmId).getView();
        CordovaWebViewImpl.JavascriptBridge bridge =
                (CordovaWebViewImpl.JavascriptBridge) shadowOf(webView).getJavascriptInterface("cordovaBridge");
        bridge.exec("EssenzaCordovaPlugin", action, "EssenzaCordovaPlugin1", argsJson);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
