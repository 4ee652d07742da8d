package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.common.AppConfig;
import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.location.LocationTracker.TransitionType;

import java.util.Map;

/**
 * Telegraphs that device has entered or exited a geofence.
 */
public class GeofenceTransitionRequest extends com.android.volley.Request<Void> {
    /**
     * Ends with "?" so the constructor appends parameters directly.
     */
    private static final String locationUrl = String.format("%sLocation?", AppConfig.apiBaseUrl);
    private com.android.volley.Response.Listener<Void> listener;
    private MobileAppPayload payload;

    public GeofenceTransitionRequest(TransitionType transitionType, String geofenceId, String uniqueId, MobileAppPayload payload,
                                     com.android.volley.Response.Listener<Void> listener, com.android.volley.Response.ErrorListener errorListener) {
        // POST
        super(1, String.format("%sessenzaUniqueId=%s&geoFenceId=%s&%s", locationUrl, uniqueId, geofenceId,
                transitionType == TransitionType.ENTERED ? "isEntering=true" : "isExiting=true"), errorListener);
        this.payload = payload;
        this.listener = listener;
    }


    @Override
    public Map<String, String> getHeaders() {
        // Uses the credentials from the given payload rather than the repository payload.
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected com.android.volley.Response<Void> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        // The body is ignored; success means the server returned a response.
        return com.android.volley.Response.success(null, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(Void response) {
        // A null listener is tolerated so callers can skip the callback.
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
