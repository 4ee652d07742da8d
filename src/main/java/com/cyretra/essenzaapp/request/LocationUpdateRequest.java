/*
 * Posts one background location update as JSON and treats any success as having no content. The
 * URL always carries skipGeofenceTriggers=true. Credentials come from the payload given to the
 * constructor, not from PayloadRepository.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.LocationUpdate;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;

import java.util.Map;

/**
 * Location push for sending background location to the API.
 */
public class LocationUpdateRequest extends Request<Void> {
    private static final String locationUpdateUrl = String.format("%sLocation?skipGeofenceTriggers=true", AppConfig.apiBaseUrl);
    private LocationUpdate update;
    private Response.Listener<Void> listener;
    private MobileAppPayload payload;

    public LocationUpdateRequest(LocationUpdate update, MobileAppPayload payload, Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // POST
        super(Method.POST, locationUpdateUrl, errorListener);
        this.payload = payload;
        this.update = update;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    public byte[] getBody() {
        // Serialized when Volley builds the request, so it reflects update's state at send time.
        String bodyString = update.toJsonString();
        Logger.log("LocationUpdateRequest", String.format("Body for LocationUpdateRequest: %s", bodyString));
        return bodyString.getBytes();
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // The body is not read; success carries null with cache headers parsed from the response.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        // A null listener is allowed, and the success is then dropped.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
