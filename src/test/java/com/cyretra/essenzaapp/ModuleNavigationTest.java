package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;
import com.cyretra.essenzaapp.download.FragmentUtility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import memberclicks.aira.org.R;

/**
 * Module pages open from the drawer and from a home tile; a guest tapping a view-only
 * module is sent to the login module, and the parked module opens once login exits; a module the
 * guest may not even view does not open.
 */
public class ModuleNavigationTest extends AppTestCase {
    @Test
    public void opensModulesFromDrawerAndTileAndRedirectsGuestThroughLogin() {
        MainActivity activity = startReadyApp();
        ListView drawer = drawerRows();

        clickRow("Events");
        assertEquals("Module_Fragment2002", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Events", activity.getSupportActionBar().getTitle().toString());
        NavigationItem checked = (NavigationItem) drawer.getItemAtPosition(drawer.getCheckedItemPosition());
        assertEquals(2002, checked.getPartnerClientModule().getID());
        // The board room is neither granted nor shown to a guest: a page's navigation to it opens nothing.
        send(page(2002), "navigateToModuleById", "[2007]");
        assertEquals("Module_Fragment2002", FragmentUtility.getCurrentFragmentTag());

        clickRow("Home");
        assertEquals("Home_Fragment", FragmentUtility.getCurrentFragmentTag());
        GridView grid = activity.findViewById(R.id.home_module_grid);
        click(grid, "Welcome");
        assertEquals("Welcome", titles(grid).get(0));
        assertEquals("Module_Fragment2001", FragmentUtility.getCurrentFragmentTag());

        // The directory is view-only for Everyone: a guest lands on the login module.
        clickRow("Member Directory");
        assertEquals("Module_Fragment2004", FragmentUtility.getCurrentFragmentTag());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Login Required", shadowOf(notice).getTitle().toString());

        // The login page gives the user the Member role, then exits: the directory opens.
        WebView login = page(2004);
        send(login, "addUserRole", "[\"Member\"]");
        EssenzaApplication app = (EssenzaApplication) activity.getApplication();
        waitFor("Member role", () -> app.getCurrentUser().getRolesArray().contains("Member"));
        send(login, "exitModule", "[]");
        assertEquals("Module_Fragment2003", FragmentUtility.getCurrentFragmentTag());
        assertEquals("Member Directory", activity.getSupportActionBar().getTitle().toString());
    }
}
