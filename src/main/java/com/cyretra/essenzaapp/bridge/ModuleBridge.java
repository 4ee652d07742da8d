package com.cyretra.essenzaapp.bridge;

import org.json.JSONObject;

/**
 * Operations an action can ask of the hosting activity. The moduleId arguments are the numeric ids
 * parsed from the action name.
 */
public interface ModuleBridge {
    void setModuleEnabled(int moduleId, boolean success);
    void updateModuleSetting(int moduleId, String settingName, String settingValue, boolean needsRefresh);
    void navigateToModule(String jsonModuleData);
    void navigateToModuleById(final int id) ;
    void startSsoLogin(String identifier, String type);
    void refreshNavigation();
    void setLoadingIndicator(final int moduleId, final boolean show);
    void beginCommerceTransaction(JSONObject jsonData);
    void setUserDataValue(String key, String value);
    void closeModule();
    void exitModule();
    void setBrandBarText(String text);
}
