/*
 * Fetches the geofences the device should be registered to and turns the JSON array into a list of
 * GeofenceModel objects. StringRequest supplies the raw body text. Its own listener is null
 * because deliverResponse is overridden: it parses the text with Gson, passes the list to a
 * separate typed listener, and sends parse failures to the error listener.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.GeofenceModel;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.download.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Geofences Data Request. Gets the list of geofences that the device should be currently registered to.
 */
public class GeofencesRequest extends StringRequest {
    private static final String geofencesUrl = String.format("%sGeofences", AppConfig.apiBaseUrl);
    private MobileAppPayload payload;
    private Response.Listener<List<GeofenceModel>> listener;

    public GeofencesRequest(Boolean includeBeacons, String uniqueId, MobileAppPayload payload,
                            Response.Listener<List<GeofenceModel>> listener, Response.ErrorListener errorListener) {
        // getRegionsForDevice is always true, and includeBeacons is formatted from the Boolean, so
        // null is written as the text null.
        super(String.format("%s?essenzaUniqueId=%s&getRegionsForDevice=%s&includeBeacons=%s", geofencesUrl, uniqueId, Boolean.toString(true), includeBeacons), null,
                errorListener);
        this.payload = payload;
        this.listener = listener;

        Logger.log("GeofencesDataRequest", String.format("In constructor. Url: %s", getUrl()));
    }

    @Override
    public int getMethod() {
        // GET
        return Method.GET;
    }


    @Override
    public Map<String, String> getHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected void deliverResponse(String jsonString) {
        // The anonymous TypeToken subclass keeps the generic element type at runtime, which
        // List.class alone could not give Gson.
        Type geofenceListType = new TypeToken<ArrayList<GeofenceModel>>() {
        }.getType();

        List<GeofenceModel> geofenceData;
        try {
            // This parse runs in deliverResponse, on Volley's delivery thread; an empty body makes
            // Gson return null, which is passed on to the listener.
            geofenceData = new Gson().fromJson(jsonString, geofenceListType);
        } catch (JsonSyntaxException e) {
            // Malformed or non-array JSON reaches the error listener, as GsonRequest's parse
            // errors do.
            deliverError(new ParseError(e));
            return;
        }

        listener.onResponse(geofenceData);
    }
}
