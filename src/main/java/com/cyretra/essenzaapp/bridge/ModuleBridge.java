package com.cyretra.essenzaapp.bridge;

import org.json.JSONObject;

/**
 * Operations an action can ask of the hosting activity. The moduleId arguments are the numeric ids
 * parsed from the plugin id.
 */
public interface ModuleBridge {
    void onModuleReady(int moduleId, boolean success);
    void exitModule(int moduleId, String title, String message, boolean userNeedsRefresh);
    void navigateToModule(String alias);
    void navigateToModuleById(final int id) ;
    void startSsoLogin(String identifier, String type);
    void scanBarcode();
    void setLoadingIndicator(final int moduleId, final boolean show);
    void beginCommerceTransaction(JSONObject jsonData);
    void share(String text, String imagePath);
    void refreshOptionsMenu();
    void onUserDataChanged();
    void setBrandBarText(String text);
}
