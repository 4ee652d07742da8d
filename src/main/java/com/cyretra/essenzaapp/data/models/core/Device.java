/*
 * Describes the running device and app install for posting to an API, and serializes itself to
 * JSON with Gson. getDeviceToPostToApi fills the platform, build, locale, install id and app
 * fields from Android and the given Context. The UUID, roles, unread count and notification token
 * are left unset, to be filled through their setters.
 */
package com.cyretra.essenzaapp.data.models.core;

import android.content.Context;
import android.os.Build;

import com.cyretra.essenzaapp.download.AppVersions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

public class Device {
    private String DeviceUniqueId;
    private String Platform;
    private String Model;
    private String SystemName;
    private String SystemVersion;
    private String Locale;
    private String AppVersion;
    private String AppName;
    /**
     * EssenzaUniqueId is a UUID, which Gson writes in its standard string form.
     */
    private UUID EssenzaUniqueId;
    private ArrayList<String> RolesArray;
    private int UnreadNotificationCount;
    private String NotificationDeviceToken;

    public String getDeviceUniqueId() {
        return DeviceUniqueId;
    }

    public void setDeviceUniqueId(String DeviceUniqueId) {
        this.DeviceUniqueId = DeviceUniqueId;
    }

    public String getPlatform() {
        return Platform;
    }

    public void setPlatform(String Platform) {
        this.Platform = Platform;
    }

    public String getModel() {
        return Model;
    }

    public void setModel(String Model) {
        this.Model = Model;
    }

    public String getSystemName() {
        return SystemName;
    }

    public void setSystemName(String SystemName) {
        this.SystemName = SystemName;
    }

    public String getSystemVersion() {
        return SystemVersion;
    }

    public void setSystemVersion(String SystemVersion) {
        this.SystemVersion = SystemVersion;
    }

    public String getLocale() {
        return Locale;
    }

    public void setLocale(String Locale) {
        this.Locale = Locale;
    }

    public String getAppVersion() {
        return AppVersion;
    }

    public void setAppVersion(String AppVersion) {
        this.AppVersion = AppVersion;
    }

    public String getAppName() {
        return AppName;
    }

    public void setAppName(String AppName) {
        this.AppName = AppName;
    }

    public UUID getEssenzaUniqueId() {
        return EssenzaUniqueId;
    }

    public void setEssenzaUniqueId(UUID EssenzaUniqueId) {
        this.EssenzaUniqueId = EssenzaUniqueId;
    }

    public ArrayList<String> getRolesArray() {
        return RolesArray;
    }

    public void setRolesArray(ArrayList<String> RolesArray) {
        this.RolesArray = RolesArray;
    }

    public int getUnreadNotificationCount() {
        return UnreadNotificationCount;
    }

    public void setUnreadNotificationCount(int UnreadNotificationCount) {
        this.UnreadNotificationCount = UnreadNotificationCount;
    }

    /**
     * Gson output uses the field names as keys and skips null fields by default. A device from
     * getDeviceToPostToApi therefore sends no EssenzaUniqueId, RolesArray or
     * NotificationDeviceToken, but does send UnreadNotificationCount as 0.
     */
    public String toJsonString() {
        Gson gson = new Gson();

        return gson.toJson(this);
    }

    /**
     * Needs a non-null Context, which supplies the installation id, the package name and the
     * version name.
     */
    public static Device getDeviceToPostToApi(Context context) {
        Device device = new Device();

        device.setPlatform("Android");
        device.setModel(Build.MODEL);
        // SystemName takes Build.VERSION.CODENAME, while SystemVersion takes the release string.
        device.setSystemName(Build.VERSION.CODENAME);
        device.setSystemVersion(Build.VERSION.RELEASE);
        // Only the language part of the default locale is sent, for example "en" for English
        // (United States).
        device.setLocale(java.util.Locale.getDefault().getLanguage());
        device.setDeviceUniqueId(Installation.id(context));
        device.setAppName(context.getPackageName());
        device.setAppVersion(AppVersions.getVersionName(context));

        return device;
    }

    public String getNotificationDeviceToken() {
        return NotificationDeviceToken;
    }

    public void setNotificationDeviceToken(String NotificationDeviceToken) {
        this.NotificationDeviceToken = NotificationDeviceToken;
    }
}
