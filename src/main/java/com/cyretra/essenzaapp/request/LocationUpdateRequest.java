package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.LocationUpdate;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Location push for sending background location to the API.
 */
public class LocationUpdateRequest extends com.a.a.l<Void> {
    /**
     * skipGeofenceTriggers=true is always sent, so posting a location does not fire geofence
     * transitions; those go through GeofenceTransitionRequest.
     */
    private static final String locationUpdateUrl = String.format("%sLocation?skipGeofenceTriggers=true", "https://api.vendor.example/v1/");
    private LocationUpdate update;
    private com.a.a.n.b_2<Void> listener;
    private MobileAppPayload payload;

    /**
     * Posts a location update with the given payload's credentials and calls the listener once the
     * server responds.
     */
    public LocationUpdateRequest(LocationUpdate update, MobileAppPayload payload, com.a.a.n.b_2<Void> listener, com.a.a.n.a_2 errorListener) {
        // POST
        super(1, locationUpdateUrl, errorListener);
        this.payload = payload;
        this.update = update;
        this.listener = listener;
    }

    @Override
    public Map<String, String> i() {
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    public byte[] q() {
        // Serialized at send time from the update object.
        String bodyString = update.toJsonString();
        Logger.log("LocationUpdateRequest", String.format("Body for LocationUpdateRequest: %s", bodyString));
        return bodyString.getBytes();
    }

    @Override
    public String p() {
        return "application/json";
    }

    @Override
    protected com.a.a.n<Void> a(com.a.a.i response) {
        // Any response body is ignored and the listener gets null.
        return com.a.a.n.a(null, com.a.a.a.e.a(response));
    }

    @Override
    protected void a(Void response) {
        if (listener != null) {
            listener.a(response);
        }
    }
}
