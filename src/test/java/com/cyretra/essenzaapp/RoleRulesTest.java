/*
 * Checks User role matching, PartnerClient module lookups and the NavigationItem row lists against
 * one client, parsed from own.json by ownClient. Users come from user(), which replaces the roles
 * of a default user; guest keeps the roles the default user comes with. Role matching ignores
 * case, and a denied role overrides a granted one. Drawer rows add Home and the fixed entries
 * around the visible modules. The static debug flag is set only around the one build that needs
 * it. Adapter positions are checked on a ListView with a header, so they must count that header.
 */
package com.cyretra.essenzaapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.data.models.core.PartnerClient;
import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.models.viewmodels.DrawerNavigationAdapter;
import com.cyretra.essenzaapp.data.models.viewmodels.NavigationItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * Role gates, partner client look-ups, drawer and home rows and drawer positions, on the stand-in
 * server's own client (stubs/server/data/clients/own.json).
 */
public class RoleRulesTest extends AppTestCase {
    /**
     * The tests treat this default user, with its roles unchanged, as the guest.
     */
    private final User guest = User.getDefaultUser();
    /**
     * Its single lower-case role can only match the granted "MEMBER" if case is ignored.
     */
    private final User member = user("member");
    /**
     * The only user here who holds Board, and so the only one who can see module 2007.
     */
    private final User board = user("Member", "Board");

    @Test
    public void roleGatesGrantDenyAndViewIgnoringCase() {
        List<String> granted = Arrays.asList("Board", "MEMBER");
        // "member" matches "MEMBER", which shows that granted roles are compared without case.
        assertTrue(member.isInRoles(granted, null, null));
        assertFalse(guest.isInRoles(granted, null, null));
        // A denied role wins even when a granted role comes first.
        assertFalse(user("Member", "suspended").isInRoles(granted, Arrays.asList("Suspended"), null));
        // An empty granted list grants nothing, even to a user who holds roles.
        assertFalse(member.isInRoles(new ArrayList<String>(), null, null));
        // Roles passed in are checked instead of the user's own.
        assertTrue(guest.isInRoles(granted, null, Arrays.asList("board")));

        PartnerClient client = ownClient();
        // 2003 is visible to the guest even though opening it needs login; 2007 is visible only
        // with Board.
        assertTrue(guest.canSee(client.getPartnerClientModuleById(2003)));
        assertFalse(guest.canSee(client.getPartnerClientModuleById(2007)));
        assertTrue(board.canSee(client.getPartnerClientModuleById(2007)));

        // The default role stays, and adding a held role in other case adds nothing.
        User changed = user("Member");
        // Starting from ["Member"], the added "MEMBER" is already held and adds nothing, Board is
        // added, and the removed "member" takes Member away. The removed "everyone" does not take
        // away the default role, so the result is [Everyone, Board].
        changed.addRemoveUserRoles(Arrays.asList("MEMBER", "Board"), Arrays.asList("everyone", "member"));
        assertEquals(Arrays.asList("Everyone", "Board"), changed.getRolesArray());
    }

    @Test
    public void partnerClientLooksUpByIdAliasAndSystemTypeForTheUser() {
        PartnerClient client = ownClient();
        assertEquals("Member Directory", client.getPartnerClientModuleById(2003).getName());
        // An unknown id gives null rather than an error, so callers must check for it.
        assertNull(client.getPartnerClientModuleById(9999));
        // The alias is given in upper case but still matches, so alias lookups ignore case.
        assertEquals(2002, client.getPartnerClientModuleByAlias("EVENTS").getID());

        // Login denies members; the home page is granted to members only.
        assertEquals(2004, client.getPartnerClientModuleBySystemType("LOGIN", guest).getID());
        assertNull(client.getPartnerClientModuleBySystemType("login", member));
        assertFalse(client.hasHomePagePartnerClientModule(guest));
        assertEquals(2005, client.getHomePagePartnerClientModule(member).getID());
        // The notification history belongs to the device, whoever the user is.
        assertEquals(2006, client.getNotificationHistoryPartnerClientModule().getID());
    }

    @Test
    public void drawerAndHomeRowsFollowRolesAndDebugFlagAtListPositions() {
        Context context = RuntimeEnvironment.getApplication();
        PartnerClient client = ownClient();

        // Rows follow canSee: the guest gets the two modules it may see, and the board user gets
        // all four.
        assertEquals(Arrays.asList("Welcome", "Events"), titles(NavigationItem.getModuleNavigationFromModuleList(client.getModules(), guest, true, false)));
        assertEquals(Arrays.asList("Welcome", "Events", "Member Directory", "Board Room"),
                titles(NavigationItem.getModuleNavigationFromModuleList(client.getModules(), board, true, false)));
        ArrayList<NavigationItem> guestRows = NavigationItem.getDrawerNavigationFromModuleList(client.getModules(), guest, context);
        // Home leads and the fixed rows follow the modules; the guest gets Member Directory, which
        // it may view, but neither Board Room nor Log Out.
        assertEquals(Arrays.asList("Home", "Welcome", "Events", "Member Directory", "Settings", "Help", "Refresh", "About"), titles(guestRows));
        // Log Out needs a role besides Everyone, in any case.
        assertFalse(titles(NavigationItem.getDrawerNavigationFromModuleList(client.getModules(), user("EVERYONE"), context)).contains("Log Out"));
        // The flag is static, so it is set only for this build and reset right after, keeping the
        // Debug row out of other tests.
        NavigationItem.setEnableDebugView(true);
        List<String> memberRows = titles(NavigationItem.getDrawerNavigationFromModuleList(client.getModules(), member, context));
        assertEquals(Arrays.asList("Refresh", "Log Out", "About", "Debug"), memberRows.subList(memberRows.size() - 4, memberRows.size()));
        NavigationItem.setEnableDebugView(false);

        // Positions count the drawer header, as the ListView does.
        ListView list = new ListView(context);
        // With a header at position 0, the adapter's item 0 (Home) sits at list position 1, and
        // Member Directory (item 3) at position 4; the adapter's positions must include this
        // offset.
        list.addHeaderView(new View(context), null, false);
        DrawerNavigationAdapter adapter = new DrawerNavigationAdapter(context, R.layout.drawer_list_item, guestRows);
        list.setAdapter(adapter);
        assertSame(guestRows.get(0), list.getItemAtPosition(adapter.getPositionOfHomeInList()));
        assertEquals("Member Directory", ((NavigationItem) list.getItemAtPosition(adapter.getPositionOfModuleInList(2003))).getTitle());
        // Board Room is not among the guest's rows, so its lookup gives -1.
        assertEquals(-1, adapter.getPositionOfModuleInList(2007));
    }

    private static User user(String... roles) {
        User user = User.getDefaultUser();
        // A new ArrayList gives the user a list of its own that addRemoveUserRoles can grow or
        // shrink.
        user.setRoleList(new ArrayList<>(Arrays.asList(roles)));
        return user;
    }

    private static PartnerClient ownClient() {
        try {
            // The path is relative to the working directory, and the file is read as UTF-8.
            String json = new String(Files.readAllBytes(Paths.get("stubs/server/data/clients/own.json")), "UTF-8");
            // own.json is a whole payload, so it goes through the payload parser and only its
            // client is kept.
            return MobileAppPayload.GetFromJsonString(json).getPartnerClient();
        } catch (java.io.IOException e) {
            // Wrapped in an unchecked exception so the test methods need not declare IOException.
            throw new IllegalStateException(e);
        }
    }

    private static List<String> titles(List<NavigationItem> items) {
        List<String> titles = new ArrayList<>();
        for (NavigationItem item : items) {
            titles.add(item.getTitle());
        }
        return titles;
    }
}
