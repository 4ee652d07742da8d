package com.cyretra.essenzaapp.data.models.core;

import android.location.Location;

import com.google.gson.Gson;

/**
 * A device location reported to the API. Serialised by field name, so renaming a field changes
 * the JSON.
 */
public class LocationUpdate {
    private String EssenzaUniqueId;
    private double Latitude;
    private double Longitude;
    private float Accuracy;
    /**
     * UTC time of the fix in milliseconds since the epoch.
     */
    private long Timestamp;

    public static LocationUpdate get(String essenzaUniqueId, Location location) {
        LocationUpdate update = new LocationUpdate();

        update.EssenzaUniqueId = essenzaUniqueId;
        update.Latitude = location.getLatitude();
        update.Longitude = location.getLongitude();
        update.Accuracy = location.getAccuracy();
        update.Timestamp = location.getTime();

        return update;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
