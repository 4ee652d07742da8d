package com.cyretra.essenzaapp.data.models.core;

import com.cyretra.essenzaapp.download.DateTimeTypeAdapter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

/**
 * The app's whole configuration as the API returns it: the partner client with its modules and
 * assets, this device, the app settings and the file server locations. Serialised by field name,
 * so renaming a field changes the JSON.
 */
public class MobileAppPayload {
    /**
     * A payload refreshed longer ago than this counts as stale.
     */
    private static final int STALE_AFTER_HOURS = 24;

    private PartnerClient PartnerClient;
    private Device Device;
    private AppSettings AppSettings;
    private String FileServerUrl;
    private String AssetFileServerUrl;
    /**
     * Set on the device when the payload arrives, not sent by the API.
     */
    private DateTime DateRefreshed;

    public PartnerClient getPartnerClient() {
        return PartnerClient;
    }

    public Device getDevice() {
        return Device;
    }

    public void setDevice(Device Device) {
        this.Device = Device;
    }

    public AppSettings getAppSettings() {
        return AppSettings;
    }

    public String getFileServerUrl() {
        return FileServerUrl;
    }

    public String getAssetFileServerUrl() {
        return AssetFileServerUrl;
    }

    public void setDateRefreshed(DateTime DateRefreshed) {
        this.DateRefreshed = DateRefreshed;
    }

    /**
     * A payload that was never stamped with a refresh date is stale.
     */
    public boolean isStale() {
        return DateRefreshed == null || DateRefreshed.plusHours(STALE_AFTER_HOURS).isBeforeNow();
    }

    public String toJsonString() {
        return createGson().toJson(this);
    }

    /**
     * Returns null for null or empty JSON.
     */
    public static MobileAppPayload GetFromJsonString(String json) {
        if (json == null || json.isEmpty()) {
            return null;
        }

        return createGson().fromJson(json, MobileAppPayload.class);
    }

    private static Gson createGson() {
        return new GsonBuilder()
                .registerTypeAdapter(DateTime.class, new DateTimeTypeAdapter())
                .create();
    }
}
