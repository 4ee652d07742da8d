/*
 * Reports that the device entered or exited a geofence by POSTing query parameters only, with no
 * body, and ignores the response content. Headers are built from the payload passed in rather than
 * from PayloadRepository, so the caller chooses the credentials.
 */
package com.cyretra.essenzaapp.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.location.LocationTracker.TransitionType;

import java.util.Map;

/**
 * Telegraphs that device has entered or exited a geofence.
 */
public class GeofenceTransitionRequest extends Request<Void> {
    private static final String locationUrl = String.format("%sLocation?", AppConfig.apiBaseUrl);
    private Response.Listener<Void> listener;
    private MobileAppPayload payload;

    /**
     * ENTERED adds isEntering=true and every other transition type adds isExiting=true, so
     * entering geofence g1 gives essenzaUniqueId=<id>&geoFenceId=g1&isEntering=true after
     * Location?.
     */
    public GeofenceTransitionRequest(TransitionType transitionType, String geofenceId, String uniqueId, MobileAppPayload payload,
                                     Response.Listener<Void> listener, Response.ErrorListener errorListener) {
        // POST
        super(Method.POST, String.format("%sessenzaUniqueId=%s&geoFenceId=%s&%s", locationUrl, uniqueId, geofenceId,
                transitionType == TransitionType.ENTERED ? "isEntering=true" : "isExiting=true"), errorListener);
        this.payload = payload;
        this.listener = listener;
    }


    @Override
    public Map<String, String> getHeaders() {
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        // Success carries null, so listeners learn only that the call succeeded.
        return Response.success(null, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
