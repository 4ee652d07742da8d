/*
 * Lists the bridge action aliases that GetBridgeMethodNamesAction returns to module code. Each of
 * the 39 names has a matching case-insensitive branch in CordovaActionFactory.create, and the
 * factory accepts no other alias, so the two lists must change together.
 */
package com.cyretra.essenzaapp.bridge.actions;

public class ActionAliases {
    public static final String[] ACTION_NAMES = {"log", "error", "getModuleInfo", "getApplicationInfo", "getAllMetadata",
            "getEssenzaUniqueId", "getUserId", "getUserName", "getUserRoles", "getUserData", "track",
            "exitModule", "onModuleReady", "setUserId", "setUserName", "setUserData", "addUserRole", "removeUserRole", "clearUserAuth",
            "addContact", "addCalendarEvent", "setShareText", "navigateToModule", "getUnreadNotificationCount", "clearUnreadNotificationCount",
            "obtainCC", "getAllBridgeMethodNames", "addRemoveUserRoles", "sandboxAppLogin", "getNavigation", "navigateToModuleById", "share",
            "scanBarcode", "showLoadingIndicator", "hideLoadingIndicator", "addScheduledLocalNotification", "cancelScheduledLocalNotification",
            "startMonitoringSSO", "setBrandBarText"
    };
}
