package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.GeofenceModel;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Geofences Data Request. Gets the list of geofences that the device should be currently registered to.
 */
public class GeofencesRequest extends com.a.a.a.j {
    /**
     * The query string is added in the constructor.
     */
    private static final String geofencesUrl = String.format("%sGeofences", "https://api.vendor.example/v1/");
    private MobileAppPayload payload;
    private com.a.a.n.b_2<List<GeofenceModel>> listener;

    @Override
    protected void a(Object response) {
        // Routes the raw response string through the Gson parse below so the typed listener
        // receives a list.
        c((String) response);
    }

    public GeofencesRequest(Boolean includeBeacons, String uniqueId, MobileAppPayload payload,
                            com.a.a.n.b_2<List<GeofenceModel>> listener, com.a.a.n.a_2 errorListener) {
        // getRegionsForDevice is always "true"; includeBeacons prints as "null" if passed as null.
        super(String.format("%s?essenzaUniqueId=%s&getRegionsForDevice=%s&includeBeacons=%s", geofencesUrl, uniqueId, Boolean.toString(true), includeBeacons), null,
                errorListener);
        this.payload = payload;
        this.listener = listener;

        Logger.log("GeofencesDataRequest", String.format("In constructor. Url: %s", d()));
    }

    @Override
    public int a() {
        // GET
        return 0;
    }


    @Override
    public Map<String, String> i() {
        // Authenticates with the payload passed in, not the repository payload.
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected void c(String jsonString) {
        // An anonymous subclass keeps the generic list type at runtime so Gson builds
        // GeofenceModel items rather than maps.
        Type individualGeofenceDataType = new com.google.a.c.a_2<ArrayList<GeofenceModel>>() {
        }.getType();

        List<GeofenceModel> geofenceData =
                new com.google.a.f().a(jsonString, individualGeofenceDataType);

        // A JSON "null" body gives the listener null instead of a list.
        listener.a(geofenceData);
    }
}
