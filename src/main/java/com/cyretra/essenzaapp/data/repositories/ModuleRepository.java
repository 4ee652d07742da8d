/*
 * Keeps one process-wide list of module records in memory. The list is loaded from preference
 * storage on first access and written back only when saveModules is called. Lookups scan the list
 * by id, and the setters create a record on demand through getOrCreateModule, so changes exist
 * only in memory until saved.
 */
package com.cyretra.essenzaapp.data.repositories;

import android.content.Context;

import com.cyretra.essenzaapp.download.PreferenceStore;
import com.google.gson.reflect.TypeToken;

import java.util.concurrent.CopyOnWriteArrayList;

public class ModuleRepository {
    /**
     * Shared cache, null until getModules first runs; as a copy-on-write list its iterators work
     * on a snapshot that concurrent adds don't disturb.
     */
    private static CopyOnWriteArrayList<com.cyretra.essenzaapp.data.models.modules.Module> modules;
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    /**
     * Loads stored modules once; if storage yields null the cache becomes a new empty list, so
     * callers never get null.
     */
    private static CopyOnWriteArrayList<com.cyretra.essenzaapp.data.models.modules.Module> getModules() {
        if (modules == null) {
            modules = loadModulesFromStorage();
        }
        if (modules == null) {
            modules = new CopyOnWriteArrayList<>();
        }
        return modules;
    }

    private static CopyOnWriteArrayList<com.cyretra.essenzaapp.data.models.modules.Module> loadModulesFromStorage() {
        return PreferenceStore.load(
            "ModuleRepository_Storage_Key",
            new TypeToken<CopyOnWriteArrayList<com.cyretra.essenzaapp.data.models.modules.Module>>() {}
        );
    }

    /**
     * Linear scan that returns the first module with a matching id, or null; a null moduleId
     * throws NullPointerException when unboxed.
     */
    public static com.cyretra.essenzaapp.data.models.modules.Module findModule(Integer moduleId) {
        for(com.cyretra.essenzaapp.data.models.modules.Module module : getModules()) {
            if (module.getId() == moduleId.intValue()) {
                return module;
            }
        }
        return null;
    }

    /**
     * Scans the list twice when the id exists; a new module is added in memory only and needs
     * saveModules to persist.
     */
    public static com.cyretra.essenzaapp.data.models.modules.Module getOrCreateModule(Integer moduleId) {
        com.cyretra.essenzaapp.data.models.modules.Module module;
        if(ModuleRepository.hasModule(moduleId)) {
            module = ModuleRepository.findModule(moduleId);
        }
        else {
            module = new com.cyretra.essenzaapp.data.models.modules.Module();
            module.setId(moduleId);
            getModules().add(module);
        }
        return module;
    }

    public static boolean hasModule(Integer moduleId) {
        return ModuleRepository.findModule(moduleId) != null;
    }

    public static boolean isModuleRunnable(Integer moduleId) {
        com.cyretra.essenzaapp.data.models.modules.Module module = findModule(moduleId);

        return module != null && module.isRunnable();
    }

    public static void setModuleRunnable(Integer moduleId, boolean runnable) {
        getOrCreateModule(moduleId).setRunnable(runnable);
    }

    public static void setModuleRunnablePath(Integer moduleId, String runnablePath) {
        getOrCreateModule(moduleId).setRunnablePath(runnablePath);
    }

    /**
     * The module must already exist: findModule returns null for an unknown id, and the call then
     * throws NullPointerException.
     */
    public static String getModuleRunnablePath(Integer moduleId) {
        return findModule(moduleId).getRunnablePath();
    }

    public static Integer getModuleVersionDownloaded(Integer moduleId) {
        return findModule(moduleId).getVersionCurrentlyDownloaded();
    }

    public static void setModuleVersionDownloaded(Integer moduleId, Integer version) {
        getOrCreateModule(moduleId).setVersionCurrentlyDownloaded(version);
    }

    /**
     * Stops at the first module that isn't runnable; an empty list yields true.
     */
    public static boolean areAllModulesRunnable() {
        boolean allRunnable = true;
        for(com.cyretra.essenzaapp.data.models.modules.Module module : getModules()) {
            if (module.isRunnable() == false) {
                allRunnable = false;
                break;
            }
        }
        return allRunnable;
    }

    /**
     * Writes the whole list under the same key that loadModulesFromStorage reads.
     */
    public static void saveModules() {
        PreferenceStore.save("ModuleRepository_Storage_Key", getModules());
    }
}
