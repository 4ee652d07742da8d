/*
 * Describes one downloadable file and works out where it lives remotely and where it is stored
 * locally. The server-side fields are set through setters. calculateFilePaths then combines them
 * with a base directory and a base URL into four derived values, which the later getters and
 * doesFileExistOnDisk read. Those derived getters return null until calculateFilePaths has run.
 */
package com.cyretra.essenzaapp.data.models.core;

import java.io.File;

public class Asset {
    /**
     * Each subfolder ends in a slash, so a file name can be appended directly after it.
     */
    public static final String SYSTEM_ASSET_SUBFOLDER = "system/";
    public static final String PARTNER_ASSET_SUBFOLDER = "partner/";
    public static final String CLIENT_ASSET_SUBFOLDER = "client/";

    private int ID;
    private String FileName;
    private String FileNameOnDevice;
    private String FilePath;
    private int Version;
    private int PartnerId;
    private int PartnerClientId;

    private String localDirectory;
    private String fileNameToSave;
    private String fullLocalFilePath;
    private String fullFileUrl;

    public int getID() {
        return ID;
    }

    public void setID(int value) {
        this.ID = value;
    }

    /**
     * Substitutes the platform token, so "logo_{platform}.png" returns "logo_android.png". A name
     * without the token comes back unchanged, and a null FileName throws NullPointerException.
     */
    public String getFileName() {
        return FileName.replace("{platform}", "android");
    }

    public void setFileName(String value) {
        this.FileName = value;
    }

    public String getFileNameOnDevice() {
        return FileNameOnDevice;
    }

    public void setFileNameOnDevice(String value) {
        this.FileNameOnDevice = value;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String value) {
        this.FilePath = value;
    }

    public int getVersion() {
        return Version;
    }

    public int getPartnerId() {
        return PartnerId;
    }

    public void setPartnerId(int partnerId) {
        this.PartnerId = partnerId;
    }

    public int getPartnerClientId() {
        return PartnerClientId;
    }

    public void setPartnerClientId(int clientId) {
        this.PartnerClientId = clientId;
    }

    public void setVersion(int value) {
        this.Version = value;
    }

    public String getLocalDirectory() {
        return localDirectory;
    }

    public String getFileNameToSave() {
        return fileNameToSave;
    }

    public String getFullLocalFilePath() {
        return fullLocalFilePath;
    }

    public String getFullFileUrl() {
        return fullFileUrl;
    }

    /**
     * Parts are joined with no separator added, so both base arguments must already end in one.
     * Calling this again after changing fields recomputes all four values.
     */
    public void calculateFilePaths(String appAssetBaseDirectory, String azureStorageBaseUrl) {
        // Client takes precedence over partner, which takes precedence over system.
        // PartnerClientId 3 picks client/ whatever PartnerId is; PartnerClientId 0 with PartnerId
        // 5 picks partner/; both at 0 or below picks system/. For example, base "/a/" with partner
        // 5 gives "/a/partner/".
        this.localDirectory =
                appAssetBaseDirectory +
                        (this.getPartnerClientId() > 0 ? CLIENT_ASSET_SUBFOLDER
                                : this.getPartnerId() > 0 ? PARTNER_ASSET_SUBFOLDER
                                : SYSTEM_ASSET_SUBFOLDER);

        // The URL uses getFileName, so the platform token is already replaced. With FilePath
        // "img/" and FileName "x.png", the result is the base URL followed by "img/x.png".
        this.fullFileUrl = azureStorageBaseUrl + this.getFilePath() + this.getFileName();

        // A non-empty FileNameOnDevice overrides the remote name for the local copy. A null or
        // empty value falls back to getFileName.
        this.fileNameToSave = (this.getFileNameOnDevice() != null && !this.getFileNameOnDevice().isEmpty() ? this.getFileNameOnDevice() : this.getFileName());

        this.fullLocalFilePath = this.localDirectory + this.fileNameToSave;
    }

    /**
     * calculateFilePaths must run first. Otherwise fullLocalFilePath is null and new File(null)
     * throws NullPointerException.
     */
    public boolean doesFileExistOnDisk() {
        File f = new File(this.fullLocalFilePath);
        return f.exists();
    }
}
