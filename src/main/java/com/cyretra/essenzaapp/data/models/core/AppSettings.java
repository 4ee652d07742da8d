/*
 * Carries the app's configuration: identifiers and keys named after Parse, Countly, Google
 * Analytics and Braintree, commerce and share texts, image and tutorial file locations, the colour
 * set in AppColors, and device-location reporting thresholds. Each value is a plain field with a
 * getter and setter, and nothing is validated or computed. Unset Strings and the Colors reference
 * read back null, the boolean reads false and the ints read 0.
 */
package com.cyretra.essenzaapp.data.models.core;

import java.util.ArrayList;

/**
 * Field names are PascalCase like the other models here, so the same exact-name mapping applies if
 * this class goes through Gson.
 */
public class AppSettings {
    private String ParseAppId;
    private String ParseClientKey;
    private String CountlyAppKey;
    private String GATrackingId;
    /**
     * The Braintree values are kept as opaque Strings and are never read or checked by this class.
     */
    private String BraintreeMerchantId;
    private String BraintreeClientSideEncryptionKey;
    private String DefaultCommerceButtonText;
    private String DefaultShareText;
    private String CommerceHeaderText;
    private String CommerceHeaderTextHasPayments;
    /**
     * File locations are raw Strings. Nothing here joins them to a base path or URL, unlike
     * Asset.calculateFilePaths.
     */
    private String HelpTutorialZipFileLocation;
    private String IOSBrandBarImageFileLocation;
    private String IOSHeroImageFileLocation;
    private String AndroidHeroImageFileLocation;
    private String LeftNavHeaderImageFileLocation;
    /**
     * Colors is public while every other field is private, so it can be read or replaced directly
     * as well as through getColors and setColors. Both routes use the same reference, so edits
     * through either one change the same AppColors object.
     */
    public AppColors Colors;
    /**
     * HelpTutorialConfiguration stays null until set. The getter hands back the stored list
     * itself, so adding or removing entries through it changes this settings object.
     */
    private ArrayList<String> HelpTutorialConfiguration;
    private boolean AllowOfflineGPS;
    /**
     * The three thresholds default to 0 when never set. Each is stored as given, and nothing here
     * relates the minimum minutes to the maximum.
     */
    private int MinimumDeviceLocationMetersToReport;
    private int MinimumDeviceLocationMinutesToReport;
    private int MaximumDeviceLocationMinutesToReport;

    public String getParseAppId() {
        return ParseAppId;
    }

    public void setParseAppId(String ParseAppId) {
        this.ParseAppId = ParseAppId;
    }

    public String getParseClientKey() {
        return ParseClientKey;
    }

    public void setParseClientKey(String ParseClientKey) {
        this.ParseClientKey = ParseClientKey;
    }

    public String getCountlyAppKey() {
        return CountlyAppKey;
    }

    public void setCountlyAppKey(String CountlyAppKey) {
        this.CountlyAppKey = CountlyAppKey;
    }

    public String getGATrackingId() {
        return GATrackingId;
    }

    public void setGATrackingId(String GATrackingId) {
        this.GATrackingId = GATrackingId;
    }

    public String getBraintreeMerchantId() {
        return BraintreeMerchantId;
    }

    public void setBraintreeMerchantId(String BraintreeMerchantId) {
        this.BraintreeMerchantId = BraintreeMerchantId;
    }

    public String getBraintreeClientSideEncryptionKey() {
        return BraintreeClientSideEncryptionKey;
    }

    public void setBraintreeClientSideEncryptionKey(String BraintreeClientSideEncryptionKey) {
        this.BraintreeClientSideEncryptionKey = BraintreeClientSideEncryptionKey;
    }

    public String getDefaultCommerceButtonText() {
        return DefaultCommerceButtonText;
    }

    public void setDefaultCommerceButtonText(String DefaultCommerceButtonText) {
        this.DefaultCommerceButtonText = DefaultCommerceButtonText;
    }

    public String getDefaultShareText() {
        return DefaultShareText;
    }

    public void setDefaultShareText(String DefaultShareText) {
        this.DefaultShareText = DefaultShareText;
    }

    public String getCommerceHeaderText() {
        return CommerceHeaderText;
    }

    public void setCommerceHeaderText(String CommerceHeaderText) {
        this.CommerceHeaderText = CommerceHeaderText;
    }

    public String getCommerceHeaderTextHasPayments() {
        return CommerceHeaderTextHasPayments;
    }

    public void setCommerceHeaderTextHasPayments(String CommerceHeaderTextHasPayments) {
        this.CommerceHeaderTextHasPayments = CommerceHeaderTextHasPayments;
    }

    public String getHelpTutorialZipFileLocation() {
        return HelpTutorialZipFileLocation;
    }

    public void setHelpTutorialZipFileLocation(String HelpTutorialZipFileLocation) {
        this.HelpTutorialZipFileLocation = HelpTutorialZipFileLocation;
    }

    public String getIOSBrandBarImageFileLocation() {
        return IOSBrandBarImageFileLocation;
    }

    public void setIOSBrandBarImageFileLocation(String IOSBrandBarImageFileLocation) {
        this.IOSBrandBarImageFileLocation = IOSBrandBarImageFileLocation;
    }

    public String getIOSHeroImageFileLocation() {
        return IOSHeroImageFileLocation;
    }

    public void setIOSHeroImageFileLocation(String IOSHeroImageFileLocation) {
        this.IOSHeroImageFileLocation = IOSHeroImageFileLocation;
    }

    public String getAndroidHeroImageFileLocation() {
        return AndroidHeroImageFileLocation;
    }

    public void setAndroidHeroImageFileLocation(String AndroidHeroImageFileLocation) {
        this.AndroidHeroImageFileLocation = AndroidHeroImageFileLocation;
    }

    public String getLeftNavHeaderImageFileLocation() {
        return LeftNavHeaderImageFileLocation;
    }

    public void setLeftNavHeaderImageFileLocation(String LeftNavHeaderImageFileLocation) {
        this.LeftNavHeaderImageFileLocation = LeftNavHeaderImageFileLocation;
    }

    public AppColors getColors() {
        return Colors;
    }

    /**
     * Passing null clears the colour set, after which getColors returns null.
     */
    public void setColors(AppColors Colors) {
        this.Colors = Colors;
    }

    public ArrayList<String> getHelpTutorialConfiguration() {
        return HelpTutorialConfiguration;
    }

    public void setHelpTutorialConfiguration(ArrayList<String> HelpTutorialConfiguration) {
        this.HelpTutorialConfiguration = HelpTutorialConfiguration;
    }

    public boolean isAllowOfflineGPS() {
        return AllowOfflineGPS;
    }

    public void setAllowOfflineGPS(boolean AllowOfflineGPS) {
        this.AllowOfflineGPS = AllowOfflineGPS;
    }

    public int getMinimumDeviceLocationMetersToReport() {
        return MinimumDeviceLocationMetersToReport;
    }

    public void setMinimumDeviceLocationMetersToReport(int MinimumDeviceLocationMetersToReport) {
        this.MinimumDeviceLocationMetersToReport = MinimumDeviceLocationMetersToReport;
    }

    public int getMinimumDeviceLocationMinutesToReport() {
        return MinimumDeviceLocationMinutesToReport;
    }

    public void setMinimumDeviceLocationMinutesToReport(int MinimumDeviceLocationMinutesToReport) {
        this.MinimumDeviceLocationMinutesToReport = MinimumDeviceLocationMinutesToReport;
    }

    public int getMaximumDeviceLocationMinutesToReport() {
        return MaximumDeviceLocationMinutesToReport;
    }

    public void setMaximumDeviceLocationMinutesToReport(int MaximumDeviceLocationMinutesToReport) {
        this.MaximumDeviceLocationMinutesToReport = MaximumDeviceLocationMinutesToReport;
    }
}
