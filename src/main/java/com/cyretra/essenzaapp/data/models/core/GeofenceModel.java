package com.cyretra.essenzaapp.data.models.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * A region the API watches for this device: either a circle (centre and radius in meters) or an
 * Eddystone beacon. Serialised by field name, so renaming a field changes the JSON.
 */
public class GeofenceModel {
    private int ID;
    private boolean IsBeacon;
    /**
     * Eddystone namespace of the beacon, 20 hex characters.
     */
    private String EddystoneBeaconID;
    private GeofenceShapeData GeofencesShapeData;

    public int getID() {
        return ID;
    }

    public boolean isBeacon() {
        return IsBeacon;
    }

    public String getEddystoneBeaconID() {
        return EddystoneBeaconID;
    }

    public GeofenceShapeData getGeofencesShapeData() {
        return GeofencesShapeData;
    }

    public static String toJsonString(List<GeofenceModel> geofences) {
        return new Gson().toJson(geofences);
    }

    /**
     * Returns an empty list for null or empty JSON.
     */
    public static List<GeofenceModel> getFromJsonString(String json) {
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }

        return new Gson().fromJson(json, new TypeToken<ArrayList<GeofenceModel>>() {}.getType());
    }

    public static class GeofenceShapeData {
        private GeofenceCenter Center;
        private Double Radius;

        public GeofenceCenter getCenter() {
            return Center;
        }

        public Double getRadius() {
            return Radius;
        }
    }

    public static class GeofenceCenter {
        private double Lat;
        private double Lng;

        public double getLat() {
            return Lat;
        }

        public double getLng() {
            return Lng;
        }
    }
}
