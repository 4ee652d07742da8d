package com.cyretra.essenzaapp.data.models.viewmodels;

/**
 * NORMAL items open their module; the others are the app's own drawer rows.
 */
public enum NavigationItemType {
    NORMAL,
    HOME,
    SETTINGS,
    HELP,
    REFRESH,
    LOGOUT,
    ABOUT,
    SANDBOX_LOGOUT,
    DEBUG
}
