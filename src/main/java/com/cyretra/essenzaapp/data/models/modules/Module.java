package com.cyretra.essenzaapp.data.models.modules;

/**
 * Download state of one module package, kept by ModuleRepository under the module id. Stored as
 * JSON by field name, so renaming a field loses the saved value.
 */
public class Module {
    private int Id;
    private boolean Runnable;
    private String RunnablePath;
    private Integer VersionCurrentlyDownloaded;

    public int getId() {
        return Id;
    }

    public void setId(Integer Id) {
        this.Id = Id;
    }

    public boolean isRunnable() {
        return Runnable;
    }

    public void setRunnable(boolean Runnable) {
        this.Runnable = Runnable;
    }

    public String getRunnablePath() {
        return RunnablePath;
    }

    public void setRunnablePath(String RunnablePath) {
        this.RunnablePath = RunnablePath;
    }

    /**
     * Null until a download of the module has been processed.
     */
    public Integer getVersionCurrentlyDownloaded() {
        return VersionCurrentlyDownloaded;
    }

    public void setVersionCurrentlyDownloaded(Integer VersionCurrentlyDownloaded) {
        this.VersionCurrentlyDownloaded = VersionCurrentlyDownloaded;
    }
}
