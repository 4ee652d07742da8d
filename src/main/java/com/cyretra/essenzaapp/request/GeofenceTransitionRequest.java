package com.cyretra.essenzaapp.request;

import com.cyretra.essenzaapp.data.models.core.MobileAppPayload;
import com.cyretra.essenzaapp.location.AppLocationProvider.TransitionType;

import java.util.Map;

/**
 * Telegraphs that device has entered or exited a geofence.
 */
public class GeofenceTransitionRequest extends com.a.a.l<Void> {
    /**
     * Ends with "?" so the constructor appends parameters directly.
     */
    private static final String locationUrl = String.format("%sLocation?", "https://api.vendor.example/v1/");
    private com.a.a.n.b_2<Void> listener;
    private MobileAppPayload payload;

    public GeofenceTransitionRequest(TransitionType transitionType, String geofenceId, String uniqueId, MobileAppPayload payload,
                                     com.a.a.n.b_2<Void> listener, com.a.a.n.a_2 errorListener) {
        // POST
        super(1, String.format("%sessenzaUniqueId=%s&geoFenceId=%s&%s", locationUrl, uniqueId, geofenceId,
                transitionType == TransitionType.ENTERED ? "isEntering=true" : "isExiting=true"), errorListener);
        this.payload = payload;
        this.listener = listener;
    }


    @Override
    public Map<String, String> i() {
        // Uses the credentials from the given payload rather than the repository payload.
        return BasicAuthHeaders.createBasicAuthHeaders(payload);
    }

    @Override
    protected com.a.a.n<Void> a(com.a.a.i response) {
        // The body is ignored; success means the server returned a response.
        return com.a.a.n.a(null, com.a.a.a.e.a(response));
    }

    @Override
    protected void a(Void response) {
        // A null listener is tolerated so callers can skip the callback.
        if (listener != null) {
            listener.a(response);
        }
    }
}
