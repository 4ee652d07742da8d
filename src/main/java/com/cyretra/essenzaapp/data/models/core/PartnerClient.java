package com.cyretra.essenzaapp.data.models.core;

import com.cyretra.essenzaapp.data.models.modules.PartnerClientModule;

import java.util.List;
import java.util.Map;

/**
 * The partner client the app belongs to, with its API credentials, its modules and its asset
 * files. Serialised by field name, so renaming a field changes the JSON.
 */
public class PartnerClient {
    private int ID;
    private String APIKey;
    private String APIPhoneSecret;
    private List<PartnerClientModule> Modules;
    private List<Asset> Assets;

    public int getID() {
        return ID;
    }

    public String getAPIKey() {
        return APIKey;
    }

    public String getAPIPhoneSecret() {
        return APIPhoneSecret;
    }

    public List<PartnerClientModule> getModules() {
        return Modules;
    }

    public List<Asset> getAssets() {
        return Assets;
    }

    /**
     * True when every asset's id maps to its current version in assetVersions.
     */
    public boolean areAllAssetsDownloaded(Map<Integer, Integer> assetVersions) {
        if (Assets == null) {
            return true;
        }

        for (Asset asset : Assets) {
            Integer versionDownloaded = assetVersions.get(asset.getID());
            if (versionDownloaded == null || versionDownloaded != asset.getVersion()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns null when no module has the id.
     */
    public PartnerClientModule getPartnerClientModuleById(int partnerClientModuleId) {
        if (Modules != null) {
            for (PartnerClientModule module : Modules) {
                if (module.getID() == partnerClientModuleId) {
                    return module;
                }
            }
        }

        return null;
    }

    /**
     * Compares case-insensitively; returns null when no module has the alias.
     */
    public PartnerClientModule getPartnerClientModuleByAlias(String alias) {
        if (Modules != null) {
            for (PartnerClientModule module : Modules) {
                if (module.getAlias() != null && module.getAlias().equalsIgnoreCase(alias)) {
                    return module;
                }
            }
        }

        return null;
    }

    /**
     * The first module of the system type (compared case-insensitively) that the user is granted
     * or may view; null when there is none.
     */
    public PartnerClientModule getPartnerClientModuleBySystemType(String systemType, User user) {
        if (Modules != null) {
            for (PartnerClientModule module : Modules) {
                if (systemType.equalsIgnoreCase(module.getSystemType()) && user.canSee(module)) {
                    return module;
                }
            }
        }

        return null;
    }

    public boolean hasHomePagePartnerClientModule(User user) {
        return getHomePagePartnerClientModule(user) != null;
    }

    public PartnerClientModule getHomePagePartnerClientModule(User user) {
        return getPartnerClientModuleBySystemType(PartnerClientModule.SYSTEM_TYPE_HOME_PAGE, user);
    }

    /**
     * Not limited by roles: the notification history belongs to the device, not the user.
     */
    public boolean hasNotificationHistoryPartnerClientModule() {
        return getNotificationHistoryPartnerClientModule() != null;
    }

    public PartnerClientModule getNotificationHistoryPartnerClientModule() {
        if (Modules != null) {
            for (PartnerClientModule module : Modules) {
                if (PartnerClientModule.SYSTEM_TYPE_NOTIFICATION_HISTORY.equalsIgnoreCase(module.getSystemType())) {
                    return module;
                }
            }
        }

        return null;
    }
}
