package com.cyretra.essenzaapp.data.models.modules;

import java.util.List;

/**
 * A module (web package) as configured for the partner client: ID is the partner client module id
 * (pcmid), ModuleID the id of the downloadable package, which is fetched from
 * FileServerUrl + Path + PackageName. Serialised by field name, so renaming a field changes the
 * JSON.
 */
public class PartnerClientModule {
    /**
     * SystemType values of the modules the app treats specially. Other modules have none.
     */
    public static final String SYSTEM_TYPE_HOME_PAGE = "homepage";
    public static final String SYSTEM_TYPE_NOTIFICATION_HISTORY = "notificationhistory";

    private int ID;
    private int ModuleID;
    private int Version;
    private String Name;
    private String Path;
    private String PackageName;
    private String SystemType;
    private String Alias;
    /**
     * FontAwesome icon id such as "fa-calendar".
     */
    private String Icon;
    private RoleObject RoleObject;
    private Manifest ManifestObject;

    public int getID() {
        return ID;
    }

    public int getModuleID() {
        return ModuleID;
    }

    public int getVersion() {
        return Version;
    }

    public String getName() {
        return Name;
    }

    public String getPath() {
        return Path;
    }

    public String getPackageName() {
        return PackageName;
    }

    public String getSystemType() {
        return SystemType;
    }

    public String getAlias() {
        return Alias;
    }

    public String getIcon() {
        return Icon;
    }

    public RoleObject getRoleObject() {
        return RoleObject;
    }

    public Manifest getManifestObject() {
        return ManifestObject;
    }

    public boolean isHomePageSystemType() {
        return SYSTEM_TYPE_HOME_PAGE.equalsIgnoreCase(SystemType);
    }

    /**
     * Any non-empty system type marks a system module.
     */
    public boolean isSystemType() {
        return SystemType != null && !SystemType.isEmpty();
    }

    /**
     * The files the unzipped package must contain.
     */
    public static class Manifest {
        private List<ModuleFile> Files;

        public List<ModuleFile> getFiles() {
            return Files;
        }
    }

    /**
     * A file of the package, by its path relative to the package root.
     */
    public static class ModuleFile {
        private String Name;

        public String getName() {
            return Name;
        }
    }
}
