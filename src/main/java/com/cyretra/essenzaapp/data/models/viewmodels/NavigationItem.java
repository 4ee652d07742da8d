package com.cyretra.essenzaapp.data.models.viewmodels;

import android.content.Context;

import com.cyretra.essenzaapp.data.models.core.User;
import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;
import com.cyretra.essenzaapp.data.repositories.PayloadRepository;

import java.util.ArrayList;
import java.util.List;

import memberclicks.aira.org.R;

/**
 * One home tile or drawer row: a module the user may see, or one of the app's own rows.
 */
public class NavigationItem {
    /**
     * Process-wide; shows the Debug row in the drawer.
     */
    private static boolean enableDebugView;

    private NavigationItemType itemType;
    private String title;
    /**
     * FontAwesome icon id such as "fa-home"; may be null.
     */
    private String icon;
    private PartnerClientModule partnerClientModule;

    private NavigationItem(NavigationItemType itemType, String title, String icon, PartnerClientModule partnerClientModule) {
        this.itemType = itemType;
        this.title = title;
        this.icon = icon;
        this.partnerClientModule = partnerClientModule;
    }

    public static boolean isEnableDebugView() {
        return enableDebugView;
    }

    public static void setEnableDebugView(boolean enabled) {
        enableDebugView = enabled;
    }

    public NavigationItemType getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Null for the app's own rows.
     */
    public PartnerClientModule getPartnerClientModule() {
        return partnerClientModule;
    }

    /**
     * NORMAL items for the modules, in payload order, that the user is granted. View-only modules
     * (whose opening asks for login) are added when includeViewOnlyModules is set; system modules
     * (home page, login, notification history) are left out when excludeSystemModules is set.
     */
    public static ArrayList<NavigationItem> getModuleNavigationFromModuleList(List<PartnerClientModule> modules, User user,
                                                                             boolean excludeSystemModules, boolean includeViewOnlyModules) {
        ArrayList<NavigationItem> items = new ArrayList<>();

        if (modules != null) {
            for (PartnerClientModule module : modules) {
                if (excludeSystemModules && module.isSystemType()) {
                    continue;
                }

                boolean granted = user.isInRoles(module.getRoleObject().getGrant(), module.getRoleObject().getDeny(), null);
                if (granted || (includeViewOnlyModules && user.canSee(module))) {
                    items.add(new NavigationItem(NavigationItemType.NORMAL, module.getName(), module.getIcon(), module));
                }
            }
        }

        return items;
    }

    /**
     * The drawer rows: Home, the modules the user may see, Settings, Help, Refresh, Log Out (only
     * while the user holds a role besides the default one), Exit Sandbox (only in sandbox mode),
     * About, and Debug (only while the debug view is enabled). The context gives the row titles.
     */
    public static ArrayList<NavigationItem> getDrawerNavigationFromModuleList(List<PartnerClientModule> modules, User user, Context context) {
        ArrayList<NavigationItem> items = new ArrayList<>();

        items.add(new NavigationItem(NavigationItemType.HOME, context.getString(R.string.navigation_item_home), "fa-home", null));
        items.addAll(getModuleNavigationFromModuleList(modules, user, true, true));
        items.add(new NavigationItem(NavigationItemType.SETTINGS, context.getString(R.string.navigation_item_settings), "fa-cog", null));
        items.add(new NavigationItem(NavigationItemType.HELP, context.getString(R.string.navigation_item_help), "fa-question-circle", null));
        items.add(new NavigationItem(NavigationItemType.REFRESH, context.getString(R.string.navigation_item_refresh), "fa-refresh", null));

        if (hasRoleBesidesDefault(user)) {
            items.add(new NavigationItem(NavigationItemType.LOGOUT, context.getString(R.string.navigation_item_logout), "fa-sign-out", null));
        }

        if (PayloadRepository.isPartnerChanged()) {
            items.add(new NavigationItem(NavigationItemType.SANDBOX_LOGOUT, context.getString(R.string.navigation_item_sandbox_logout), "fa-times-circle", null));
        }

        items.add(new NavigationItem(NavigationItemType.ABOUT, context.getString(R.string.navigation_item_about), "fa-info-circle", null));

        if (isEnableDebugView()) {
            items.add(new NavigationItem(NavigationItemType.DEBUG, context.getString(R.string.navigation_item_debug), "fa-bug", null));
        }

        return items;
    }

    /**
     * Roles besides the default one come from the server once the user has logged in.
     */
    private static boolean hasRoleBesidesDefault(User user) {
        if (user.getRolesArray() != null) {
            for (String role : user.getRolesArray()) {
                if (!User.DEFAULT_ROLE.equalsIgnoreCase(role)) {
                    return true;
                }
            }
        }

        return false;
    }
}
